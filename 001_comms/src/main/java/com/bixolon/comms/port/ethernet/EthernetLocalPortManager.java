/*
 * Hands out local TCP ports for outgoing connections, using a range from the portrange section of
 * the properties file. When setLocalTcpPortRange is true, a boolean array marks which ports from
 * localTcpStart to localTcpEnd are taken; getCurrentPort claims the lowest free one and
 * releaseLocalPort frees one by its offset. When false, ports are random and nothing is tracked.
 * One shared instance is created on first use.
 */
package com.bixolon.comms.port.ethernet;

import com.bixolon.jpos.prop.PropUtil;

public class EthernetLocalPortManager {
	
	private int rangeStart;
	private int rangeEnd;
	
	/**
	 * Index i stands for port rangeStart + i; the array exists only when a range is configured.
	 */
	private boolean[] portInUse;	//boolean value is boolean default value - instance variable
	
	private boolean useLocalPortRange;
	private int currentOffset;
	
    private static EthernetLocalPortManager instance;
    
    public static EthernetLocalPortManager getInstance(){
    	if(instance == null) {
    		instance = new EthernetLocalPortManager();
    	} 
		return instance;
    }

    private EthernetLocalPortManager() {
		
    	String section = "portrange";
    	String key; 
    	String defaultValue; 
    	
    	key = "setLocalTcpPortRange";
    	defaultValue = "false";
    	
    	useLocalPortRange = Boolean.parseBoolean(PropUtil.getValueFromFile(
    					section,
    					key,
    					defaultValue));
    	
    	if(useLocalPortRange){
    		key = "localTcpStart";
        	defaultValue = "0";
        	rangeStart = Integer.parseInt(PropUtil.getValueFromFile(
        					section,
        					key,
        					defaultValue));
        	
        	key = "localTcpEnd";
        	defaultValue = "65535";
        	rangeEnd = Integer.parseInt(PropUtil.getValueFromFile(
        					section,
        					key,
        					defaultValue));
        	
        	portInUse = new boolean[(rangeEnd - rangeStart + 1)];
    	}
	}
    	
    public int getCurrentPort(){
    	int port = 0;
    	
    	if(useLocalPortRange){
    		// Example: range 5000 to 5002 with offsets 0 and 1 taken claims offset 2 and returns
    		// 5002. If every slot is taken, no slot is claimed and currentOffset keeps its last
    		// value.
    		for(int index = 0; index < portInUse.length; index ++){
    			if(portInUse[index] == false){	//if not in use
    				portInUse[index] = true;		//make it being in use
    				currentOffset = index;	//preserve index
    				break;
    			}
    		}
    		
    		port = rangeStart + currentOffset;
    	} else {	//if no local port range is configured, generate a random port number
    		port = (int)((Math.random() * 10000) + 10000);
        }
    	
		return port;
    }
    
    public void releaseLocalPort(int localport){
    	if(useLocalPortRange){
    		// The port must lie in the range; one below rangeStart or past rangeEnd gives an
    		// out-of-bounds index.
    		portInUse[(localport - rangeStart)] = false;
    	}
    }
    
    public boolean isUsingLocalPortRange(){
    	return useLocalPortRange;
    }
}

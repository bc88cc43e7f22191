/*
 * Runs a JavaPOS health check on a device chosen by category and logical name. executeBatch first
 * looks for a checkhealth script for the current OS. If it finds one, it runs the script with the
 * category and name, waits for it, and returns the script's standard output followed by its error
 * output. Without the script it runs the check in-process through the matching execute method and
 * returns an empty string. Each execute method opens, claims and enables the device, runs an
 * interactive check and closes it; on a JposException it closes through closeAfterError and shows
 * the message in an error dialog.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.jpos.util.RuntimeStreamer;
import com.bixolon.jpos.util.SystemProperties;

import java.io.File;

import javax.swing.JOptionPane;

import jpos.BaseControl;
import jpos.CashDrawer;
import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplay;
import jpos.MSR;
import jpos.POSPrinter;

import org.apache.commons.lang.SystemUtils;

public class UtilityCheckHealth {
	
	public String executeBatch (String category, String LDN) {
		String filename = "checkhealth";
		
		// Windows uses checkhealth.bat, Linux uses ./checkhealth.sh, and other systems use the
		// bare name; File resolves each of these against the working directory.
		if(SystemUtils.IS_OS_WINDOWS)
			filename += ".bat";
		else if(SystemUtils.IS_OS_LINUX) {
			if("STD".equals("DIEBOLD")) {
				filename = ".." + SystemProperties.getFileSeparator()
							+ "bin" + SystemProperties.getFileSeparator()
							+ filename + ".sh";
			} else {
				filename = "./" + filename + ".sh";
			}
		}
		
		String ret = "";
		File f = new File(filename);
		if(f.exists()) {
			String[] cmd = new String[] { filename,  category, LDN};
			
			ret = "";
			try {
				Runtime runtime = Runtime.getRuntime();
				Process proc = runtime.exec(cmd);
				
				// Both pipes are drained on their own threads before waitFor, so the child cannot
				// block on a full pipe. The two outputs are joined one after the other, not
				// interleaved.
				RuntimeStreamer outputStreamer = new RuntimeStreamer(proc.getInputStream());
				RuntimeStreamer errorStreamer = new RuntimeStreamer(proc.getErrorStream());
				
				outputStreamer.start();
				errorStreamer.start();
				
				proc.waitFor();
				ret = outputStreamer.contents() + errorStreamer.contents();
				
			} catch(Throwable t) {
				t.printStackTrace();
			}
		} else {
			ret = "";
			
			// Categories match case-insensitively, and any unrecognised category falls through to
			// the POS printer check.
			if(category.equalsIgnoreCase("CashDrawer"))		this.executeCashDrawer(LDN);
			else if(category.equalsIgnoreCase("MSR"))		this.executeMSR(LDN);
			else if(category.equalsIgnoreCase("LineDisplay"))	this.executeLineDisplay(LDN);
			else if(category.equalsIgnoreCase("LabelPrinter"))	this.executeLabelPrinter(LDN);
			else										this.executePOSPrinter(LDN);
		}
		return ret;
	}
	
	/**
	 * The steps must run in order, because claim needs an open device and checkHealth needs it
	 * enabled; claim waits up to 500 ms.
	 */
	public void executePOSPrinter(String LDN) {
		
		POSPrinter device = new POSPrinter();
		try {		
			try {
				device.open(LDN);																
				device.claim(500);
				device.setDeviceEnabled(true);
				
				device.checkHealth(JposConst.JPOS_CH_INTERACTIVE);
													
				device.close();
				device = null;
			}catch(JposException e) {		
				closeAfterError(device);
				JOptionPane.showMessageDialog(null,e.getMessage(), "Bixolon JCL Utility", JOptionPane.ERROR_MESSAGE);
				device = null;
			}		
		}finally {
			device = null;
		}
				
	}

	public void executeCashDrawer(String LDN) {
		
		CashDrawer device = new CashDrawer();
		try {		
			try {
				device.open(LDN);																
				device.claim(500);
				device.setDeviceEnabled(true);
				
				device.checkHealth(JposConst.JPOS_CH_INTERACTIVE);
													
				device.close();
				device = null;
			}catch(JposException e) {		
				closeAfterError(device);
				JOptionPane.showMessageDialog(null,e.getMessage(), "Bixolon JCL Utility", JOptionPane.ERROR_MESSAGE);
				device = null;
			}		
		}finally {
			device = null;
		}
				
	}
	
	public void executeMSR(String LDN) {
		
		MSR device = new MSR();
		try {		
			try {									
				device.open(LDN);																
				device.claim(500);
				device.setDeviceEnabled(true);	
				
				device.checkHealth(JposConst.JPOS_CH_INTERACTIVE);

				device.close();
				device = null;
			}catch(JposException e) {		
				closeAfterError(device);
				JOptionPane.showMessageDialog(null,e.getMessage(), "Bixolon JCL Utility", JOptionPane.ERROR_MESSAGE);
				device = null;
			}		
		}finally {
			device = null;
		}	
	}

	public void executeLineDisplay(String LDN) {
		
		LineDisplay device = new LineDisplay();
		try {		
			try {									
				device.open(LDN);																
				device.claim(500);
				device.setDeviceEnabled(true);	
				
				device.checkHealth(JposConst.JPOS_CH_INTERACTIVE);

				
				device.close();
				device = null;
			}catch(JposException e) {		
				closeAfterError(device);
				JOptionPane.showMessageDialog(null,e.getMessage(), "Bixolon JCL Utility", JOptionPane.ERROR_MESSAGE);
				device = null;
			}		
		}finally {
			device = null;
		}
		
	}
	public void executeLabelPrinter(String LDN) {
		// LabelPrinter uses the POSPrinter control, but claim(0) fails at once if the device is
		// held elsewhere, instead of waiting.
		POSPrinter device = new POSPrinter();
		try {		
			try {		
				device.open(LDN);																
				device.claim(0);
				device.setDeviceEnabled(true);
				
				device.checkHealth(JposConst.JPOS_CH_INTERACTIVE);

					
				device.close();
				device = null;
			}catch(JposException e) {		
				closeAfterError(device);
				JOptionPane.showMessageDialog(null,e.getMessage(), "Bixolon JCL Utility", JOptionPane.ERROR_MESSAGE);
				device = null;
			}		
		}finally {
			device = null;
		}

	}

	/**
	 * Closes the device whatever step failed, so its logical name can be opened again. An error
	 * from close, as when open itself failed, is ignored.
	 */
	private void closeAfterError(BaseControl device) {
		try {
			device.close();
		} catch(JposException closeError) {
		}
	}

}

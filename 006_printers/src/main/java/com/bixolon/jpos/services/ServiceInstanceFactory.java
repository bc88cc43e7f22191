/*
 * Builds a JavaPOS service instance by loading the class named in the entry's service-class
 * property through reflection and calling its no-argument constructor.
 */
package com.bixolon.jpos.services;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * Creates the service class that a jpos.xml entry names.
 */
public class ServiceInstanceFactory implements JposServiceInstanceFactory {
	public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
		try {
			String serviceClass = (String) entry.getPropertyValue(JposEntry.SERVICE_CLASS_PROP_NAME);
			return (JposServiceInstance) Class.forName(serviceClass).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			// A missing property, an unknown class, a failing constructor or a class that is not a
			// JposServiceInstance all end here as JPOS_E_NOSERVICE, with the cause attached.
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "Service can not be created for " + logicalName, e);
		}
	}
}

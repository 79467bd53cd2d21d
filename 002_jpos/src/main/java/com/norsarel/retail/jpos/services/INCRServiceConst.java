/*
 * Collects service-level constants and inherits all of JposConst by extending it, so an
 * implementing class sees both sets under simple names. It holds bit flags for open, claimed,
 * enabled, disabled and idle states with ready-made combinations, power reporting and RPL values,
 * and the key names read from a service's configuration.
 */
package com.norsarel.retail.jpos.services;

import jpos.JposConst;

public interface INCRServiceConst extends JposConst {
	// Constants that can be used for properties, arguments, default device category names, etc.
	public final static int CE_OPENED			= 1;	// Flags to be OR'd together.
	public final static int CE_CLAIMED			= 2;
	public final static int CE_ENABLED			= 4;
	public final static int CE_DISABLED			= 8;
	public final static int CE_IDLE				= 16;

	/**
	 * Combinations are bitwise ORs of the single flags: CE_OPENED_CLAIMED_ENABLED is 1 | 2 | 4 =
	 * 7.
	 */
	public final static int
		CE_OPENED_CLAIMED							= CE_OPENED | CE_CLAIMED,
		CE_OPENED_ENABLED							= CE_OPENED | CE_ENABLED,
		CE_OPENED_CLAIMED_ENABLED					= CE_OPENED_CLAIMED | CE_ENABLED;

	/**
	 * Same names and values as the PR constants in INCRModelLayerConst.
	 */
	public final static int
		PR_NONE										= 0,
		PR_ONLINE									= 1,
		PR_OFFLINE									= 2,
		PR_OFF										= 4,
		PR_OFF_OFFLINE								= 8;

	// RPL constants
	public final static int
		RPL_DISABLED								= 1,
		RPL_RELEASED								= 2,
		RPL_CLOSED									= 3,
		RPL_IDLE									= 4;

	// Service class config constants.
	public final static String
		SERVICE_CONFIG_DEVICE_CATEGORY				= "deviceCategory",
		SERVICE_CONFIG_MODEL_CLASS_NAME				= "sModelClassName",
		SERVICE_CONFIG_DEVICE_NUMBER				= "nDeviceNumber",
		SERVICE_CONFIG_MODEL_USES					= "Model.Uses",
		SERVICE_CONFIG_ENCODING						= "sEncoding",
		SERVICE_CONFIG_CHARACTERBYTESIZE	        = "CharacterByteSize",
		SERVICE_CONFIG_ENCODINGSCHEME	            = "sEncodingScheme",
		SERVICE_CONFIG_DS_JAVAPOS_VERSION			= "Version",
		SERVICE_CONFIG_DS_DESCRIPTION				= "Description",
		SERVICE_CONFIG_DS_BUILD_VERSION				= "NCRVersion",
		SERVICE_CONFIG_DISABLE_DATA_EVENTS_AFTER_ERROR = "DisableDataEventsAfterError";
}

package com.norsarel.retail.jpos.services.posprinter;

import java.util.ResourceBundle;

import jpos.JposConst;
import jpos.JposException;

/**
 * Contains static methods used for various routine checks and operations.
 */
class PrinterHelpers
{
	/**
	 * Verifies if the JavaPOS value is a valid text position for a barcode.
	 * @param aTextPosition the position value.
	 * @return true if the JavaPOS value is valid, false if not.
	 */
	static boolean isValidJavaPOSBCTextPosition(int aTextPosition)
	{
		// Accepts exactly these three values; anything else, including 0, returns false.
		boolean bRetValue = false;

		switch(aTextPosition){
		case -13: // below
		case -12: // above
		case -11: // none
			bRetValue = true;
			break;
		default:
			break;
		}

		return bRetValue;
	}	
	
	/**
	 * Verifies if the JavaPOS value is a valid alignment for a barcode.
	 * @param anAlignment the alignment value.
	 * @return true if the JavaPOS value is valid, false if not.
	 */
	static boolean isValidJavaPOSBCAlignment(int anAlignment)
	{
		// Accepts exactly these three values; anything else, including 0, returns false.
		boolean bRetValue = false;

		switch(anAlignment){
		case -3: // right
		case -2: // center
		case -1: // left
			bRetValue = true;
			break;
		default:
			break;
		}

		return bRetValue;
	}	
	
	/**
	 * Verifies if the JavaPOS value is a valid cartridge.
	 * @param aCartridge the cartridge value.
	 * @return true if the JavaPOS value is valid, false if not.
	 */
	static boolean isValidJavaPOSCartridge(int aCartridge)
	{
		// Only a single cartridge value is accepted, so a combination such as 3 (1 | 2) returns
		// false.
		boolean bRetValue = false;

		// single-bit cartridge values
		switch(aCartridge){
		case 1:
		case 2:
		case 4:
		case 8:
		case 16:
		case 32:
		case 64:
			bRetValue = true;
			break;
		default:
			break;
		}

		return bRetValue;
	}	
	
	/**
	 * Verifies if the JavaPOS value is a valid map mode.
	 * @param aMapMode the map mode value.
	 * @return true if the JavaPOS value is valid, false if not.
	 */
	static boolean isValidJavaPOSMapMode(int aMapMode)
	{
		// Only 1 through 4 are accepted; 0 and anything above 4 return false.
		boolean bRetValue = false;

		// dots, twips, english, metric
		switch(aMapMode){
		case 1:
		case 2:
		case 3:
		case 4:
			bRetValue = true;
			break;
		default:
			break;
		}

		return bRetValue;
	}
	
	/**
	 * Gets the rotation mask value as defined in JavaPOS for a particular rotation.
	 * @param aRotation the rotation value.
	 * @return the rotation mask value or 0 (zero) if the rotation value is not valid
	 */
	static int getRotationSupportMask(int aRotation)
	{
		// Every result is a single bit, so results for several rotations can be ORed into one
		// mask. The mapping is not in numeric order: 258 gives 8 and 259 gives 4.
		int nRetValue = 0;

		switch(aRotation){
		case 1: 
			nRetValue = 1;
			break;
		case 257: 
			nRetValue = 2;
			break;
		case 258: 
			nRetValue = 8;
			break;
		case 259: 
			nRetValue = 4;
			break;
		default:
			break;
		}	
		
		return nRetValue;
	}	
	
	/**
	 * Verifies if a JavaPOS station is valid for page mode
	 * @param aStation the station
	 * @return true if the station is valid, false otherwise
	 */
	static boolean IsValidJavaPOSPageModeStation(int aStation)
	{
		// Only 2 and 4 are accepted for page mode; every other station value, including
		// combinations, is rejected.
		boolean bRetValue = false;

		switch(aStation){
		case 2:
		case 4:
			bRetValue = true;
			break;
		default:
			break;
		}

		return bRetValue;		
	}
	
	/**
	 * Verifies if a JavaPOS value is a valid page mode print direction.
	 * @param aDirection the print direction as defined in JavaPOS
	 * @return true if the value is a valid JavaPOS print direction, false otherwise.
	 */
	static boolean IsValidJavaPOSPageModePrintDirection(int aDirection)
	{
		boolean bRetValue = false;
		
		switch(aDirection){
		case 1:
		case 2:
		case 3:
		case 4:
			bRetValue = true;
			break;
		default:
			break;
		}
		
		return bRetValue;
	}
	
	/**
	 * Translates a JavaPOS bitmap type into the value used by the model for bitmap
	 * printing.
	 * 
	 * @param nJavaPOSType the JavaPOS type value
	 * @param resourceBundle Used as needed for resources.
	 * @return the translated bitmap type
	 * @throws JposException 106 - Illegal - If the type is not a supported value.
	 *
	 */	
	static byte translateBitmapType(int nJavaPOSType, ResourceBundle resourceBundle) 
	throws JposException
	{
		// Starts at -1 so case 0 and the initial value agree. Unknown types never reach the return
		// because the default branch throws.
		byte bType = -1;
		
		switch(nJavaPOSType){
		
		case 0:
			bType = -1;
			break;
			
		case 17:
			bType = 3;
			break;
		
		case 18:
			bType = 1;
			break;
			
		case 33:
			bType = 2;
			break;
		
		case 34:
			bType = 0;
			break;
		
		default:
			throw new JposException(JposConst.JPOS_E_ILLEGAL, resourceBundle.getString("BadParameter"));
		}
		
		return bType;
	}
	
	/**
	 * Returns the width value to be used depending on the JavaPOS width value.  A positive
	 * width is used as is; the two supported negative values are swapped for the model.
	 * @param nWidth the width as defined in JavaPOS
	 * @param resourceBundle resource bundle used for resources
	 * @return the translated width value used by the model
	 * @throws JposException If the translation cannot be made.
	 */
	static int translateBitmapWidth(int nWidth, ResourceBundle resourceBundle)
	throws JposException
	{
		// Examples: 300 stays 300, -11 becomes -21, -21 becomes -11. Zero and every other negative
		// value throw JPOS_E_ILLEGAL.
		int nTranslatedWidth;
		
		if(nWidth > 0){
			nTranslatedWidth = nWidth;
		}
		else if(nWidth == -11){
			nTranslatedWidth = -21;
		}
		else if(nWidth == -21){
			nTranslatedWidth = -11;
		}
		else{
			//invalid 
			throw new JposException(JposConst.JPOS_E_ILLEGAL, resourceBundle.getString("BadParameter"));
		}
		
		return nTranslatedWidth;
	}
}

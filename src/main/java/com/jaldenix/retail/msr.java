package com.jaldenix.retail;

/*
 *	Magnetic Stripe Reader Class
 */

public class msr {
	
	static boolean MSRReadTest = false;	
	static boolean DLTest = false;
	static boolean RCTest = false;
	static String buffer = "";
	
	static BluetoothChatService pChatService = null;

	boolean flagQRCodePrint = false;
	public String dataTRACK1 = "123456";
	public String dataTRACK2 = null;
	
	/*
	 *	Method to parse data for test packets like R_PEN, MSRTMOT, ICMODON, ICMODOF.
	 *	Returns an empty string for a handled packet that is consumed, else the message.
	 */
	public String readPacketFromPrinter(String sMessage) {
		try {
			if(sMessage.endsWith("R_PEN^")){
				
				dataTRACK1 = "PENDING"; 

				dataTRACK1 = readTrack(1, sMessage);	
				
				dataTRACK2 = readTrack(2, sMessage);	
				
				MSRReadTest = false;	
				
				sMessage = "";
								
			}else if(sMessage.endsWith("MSRTMOT^")){
				
				byte[] send = sMessage.getBytes();
				pChatService.write(send);
				
				sMessage = "";							
				
				MSRReadTest = false;
				
			}else if(sMessage.endsWith("ICMODON^")){
				
				sMessage = "";
				
			}else if(sMessage.endsWith("ICMODOF^")){
				
				byte[] send = sMessage.getBytes();
				pChatService.write(send);								
				
				
			}else if(sMessage.endsWith("TMOT^")){
				
				byte[] send = sMessage.getBytes();
				pChatService.write(send);
				
				sMessage = "";
				
				DLTest = false;
				RCTest = false;
				
				dataTRACK1 = "TIMEOUT";
				
				
			}else{
				
				dataTRACK1 = "ELSE";
			}
			
		} catch (Exception e) {
		}
			
		return sMessage;
	}
	
	/*
	 *	Method to parse card swipe data i.e. track 1 and 2: an absent track gives "", a short one
	 *	what there is of it.
	 *	The caller stores the result in "dataTRACK1" and "dataTRACK2".
	 */
	
	public static String readTrack(int track, String src) {
		
		switch (track) {		
		
			case 1:		
				
				int indexTrack1_start = src.indexOf('%');
				if (indexTrack1_start < 0) return "";
				return src.substring(indexTrack1_start, Math.min(indexTrack1_start + 76, src.length()));
				
			case 2:
				
				int indexTrack2_start = src.indexOf(';');
				if (indexTrack2_start < 0) return "";
				return src.substring(indexTrack2_start, Math.min(indexTrack2_start + 37, src.length()));
					
		}
		
		return src;
	}	
	
}

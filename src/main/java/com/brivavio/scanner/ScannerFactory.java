package com.brivavio.scanner;

import android.content.Context;

/**
 * 
 * This class abstracts a factory to create {@link Scanner} class for specified
 * device.
 * 
 */
public class ScannerFactory {
	/**
	 * Cached after the first success. Later calls return the same instance whatever context they
	 * pass.
	 */
	private static Scanner scanner;
	final static String SCN_SE655 = "SE655";
	final static String SCN_SE965 = "SE965";
    final static String SCN_SE955 = "SE955";
    final static String SCN_UE966 = "UE966"; 
    
    final static String SCN_SE4710 = "SE4710"; 
   
    /**
     * Lower case, and compared case-sensitively with equals.
     */
    final static String SCN_SE4500 = "se4500";
    
    final static String SCN_N5600 = "N5600";
    
    final static String SCN_N4313 = "N4313";
	
	private static scanid mScanid;

	/**
	 * Get a scanner.< br> If scanner is created, the service of other scanner
	 * will be stopped.
	 * 
	 * @param context
	 *            Context.
	 * @return {@link Scanner}
	 */
	public static Scanner getScanner(Context context) {
		// Other scan services are stopped even when the cached scanner is returned.
		Scanner.stopScanService(context);
		return getScannerNoStopService(context);
	}

	/**
	 * 
	 * Don't stop other scanners.
	 * 
	 * @param context
	 *            Context.
	 * @return {@link Scanner}
	 */

	private static Scanner getScannerNoStopService(Context context) {

		if (scanner == null) {
			
	       mScanid = new scanid();
	       String scan = mScanid.readScanner();        
	       
	       
	       
	         // A non-null id that matches no branch leaves scanner null. Null is returned, and
	         // detection runs again on the next call.
	         if(scan != null)
	         {
	             if(scan.equals(SCN_N4313))
	             {
	                 scanner = new Scanner1D(context); 
	             }
	             else if(scan.equals(SCN_SE955)||scan.equals(SCN_SE965)||scan.equals(SCN_SE655))
	             {
	                 scanner = new SE955Scanner(context);
	             }
	             else if(scan.endsWith(SCN_UE966))
	             {
	               	 scanner = new UE966Scanner(context);	
	             }
	             else if(scan.equals(SCN_N5600))
	             {
	               	 scanner = new HHPScanner(context); 
	             }
	             else if(scan.equals(SCN_SE4500)||scan.equals(SCN_SE4710))
	             {
	               	 scanner = new SE4500Scanner(context);
	             }
	         }
	         else
	         {//读取不到id时，使用默认的方式 
                  // No id could be read, so the HHP scanner is the default.
                  scanner = new HHPScanner(context);	                
	         } 

		}
		return scanner;
	}
}

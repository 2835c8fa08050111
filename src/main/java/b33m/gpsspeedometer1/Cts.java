package b33m.gpsspeedometer1;

public class Cts {
	
	// constants speeds table

	
    public static final int MKNOP         =   3; 
    
    /**
     * Index shared by every per-scale array below. Index 0 means automatic range and is never used
     * to draw a scale.
     */
    public static final int SAUTO         =   0; 
    public static final int S40           =   1; 
    public static final int S60           =   2; 
    public static final int S80           =   3; 
    public static final int S100          =   4; 
    public static final int S120          =   5; 
    public static final int S140          =   6; 
    public static final int S160          =   7; 
    public static final int S180          =   8; 
    public static final int S200          =   9; 
    public static final int S240          =  10;
    public static final int S300          =  11;    
    public static final int S400          =  12;
    public static final int S600          =  13;    
    public static final int S800          =  14; 
    public static final int S1000         =  15;
    public static final int S1200         =  16;    
    /**
     * Highest scale index; every per-scale array holds 17 entries, 0 to 16. NOFLOOPS is the tick
     * count. From index 11 on, one tick stands for 10 units, so 1200 has 120 ticks. Each NOFLOOPS
     * entry must be a multiple of its CIRCLENUMDIST entry, or the last label falls short of the
     * scale end.
     */
    public static final int LASTSPEEDSUSED=  16;

	// constants % loops to calculate and display # circle loops on circle

	public static final int[] NOFLOOPS =
//                 0  1  2   3   4   5   6   7   8   9   10  11  12  13  14  15  16   
//                N/A 40 60  80  100 120 140 160 180 200 240 300 400 600 800 1000 1200
													{   0, 40, 60, 80,100,120,140,160,180,200,240, 30, 40, 60, 80,100,120};
// values speed
	public static final int[] SPEEDVALUE =			{   0, 40, 60, 80,100,120,140,160,180,200,240,300,400,600,800,1000,1200};
													
// values string speed 
	public static final String[] SPEEDNAME =			{ "auto","40","60","80","100","120","140","160","180","200","240","300","400","600","800","1000","1200"}; 

// linien in halben kreisen dass 2 kreise werden dargestellt sollen identisch sein
	public static final int[] DISTLONGLINES = 
									  { 0, 10, 10,10,10,10,10, 10, 10,  10, 10, 2, 10, 10, 10, 10, 10 };  //beschriften lange linien
								
	public static final int[] DISTMEDLINES = 
	
								      { 0 , 5,  5, 5, 5, 5, 5,  5,  5,  5,  5, 50,  5, 5,  5,  5,  5 };
								                    //lange linien immer mittel
	                          
// wieviele linien tragen eine ziffer fuer anzeige von ziffern auf circle
								    
	public static final int[] CIRCLENUMDIST = 
							           { 10, 10, 10, 10, 10, 10, 20, 20,  20, 20, 20, 2, 5,  5, 10, 10,  10 };
	// instruments text in window
	
	public static final int UKMT = 1;
	public static final int UMPH = 2;
	public static final int UMETERSEC=0;
	/**
	 * Also the highest unit index (knots). A unit index selects from all four arrays below.
	 */
	public static final int LASTUNIT = 3;
	
	public static final String[] UNITNAME = 
								   {"m/s","km/t","mph","knots"};
	
	public static final String[] UNITLENGTH =
									{"km","km","miles","NM"};

	/**
	 * Multiplies a speed in m/s, e.g. 10 m/s * 3.6 = 36 km/t.
	 */
	public static final float[] UNITCONVERTION =
									{1.0f,3.6f, 2.2369363f, 1.9438444f}; //value m/s;
	/**
	 * Multiplies a distance in meters, e.g. 1000 m * 0.001 = 1 km.
	 */
	public static final double[] UNITCONVERTIONODO =
									{0.001d,0.001d, 0.0006213711922373339d, 0.0005399568034557236d}; //value meters;
	
}

/*
 * Correlates one row of a matrix with every row, using precomputed row totals and totals of
 * squares, and writes the column of coefficients to a file named after that row. setParameters
 * must run before start, because run reads the timer it creates. working stays true from
 * setParameters until the row is written, and the caller's slot polling watches it.
 */
package solletro;

public class PearsonThread extends Thread {
	Timer timer;
	int threadID=-1;
	MyFile data;
	MyFile pearsonCol;
	MyFile sum;
	MyFile sumXX;
	int x;
	volatile boolean working=false;
	boolean done=false;
	String rootName;
	
	PearsonThread(){
		
	}
	
	PearsonThread(int ID){
		threadID=ID;
		
	}
	public void run(){
		working=true;
		double runTime=timer.getS();
		
		pearsonXY();
		
		System.out.println("Thread: "+threadID+" has finished in: "+runTime+" seconds");
		working=false;
	}

	private void sum() {
		
	}

	/**
	 * Uses the one-pass form r = (nΣxy − ΣxΣy) / sqrt((nΣx² − (Σx)²)(nΣy² − (Σy)²)); only Σxy is
	 * computed here. For example, x = 1,2,3 and y = 2,4,6 give upper 3·28 − 6·12 = 12 and lower
	 * sqrt(6·24) = 12, so r = 1. A zero denominator, as for a constant row, stores 0.
	 */
	private void pearsonXY() {
		pearsonCol=new MyFile(data.rowNames.length,1);
		pearsonCol.rowNames=data.rowNames;
		pearsonCol.colNames[0]=data.rowNames[x];//set column name to the correlation for the first gene, the rows the correlation for the other genes
		System.out.println("row = "+(x+1)+"/"+data.rows()+" total runtime = "+timer.getS()+" sec");

		
		for(int x2=0; x2<data.rows(); x2++){
			double valueXY=0;
			for(int y=0; y<data.cols(); y++){
				double valueX=data.value[x][y];
				double valueY=data.value[x2][y];
				valueXY+=valueX*valueY;
			}
			double sumXYval=valueXY;
			double sumXval=sum.value[x][0];
			double sumYval=sum.value[x2][0];
			double sumXXval=sumXX.value[x][0];
			double sumYYval=sumXX.value[x2][0];
			double n=data.colNames.length;
			double upper=(n*sumXYval)-(sumXval*sumYval);
			double lower=Math.sqrt(((n*sumXXval)-(sumXval*sumXval))*((n*sumYYval)-(sumYval*sumYval)));

			if(lower==0){
				pearsonCol.value[x2][0]=0;
			}else{
				double pearsonVal=upper/lower;
				pearsonCol.value[x2][0]=pearsonVal;
			}
	
		}
		String writeName=(rootName+pearsonCol.colNames[0]+".txt").replace("*","_");
		pearsonCol.write(writeName, 0,3);
		
	}

	public void setParameters(MyFile data, int x, MyFile sum, MyFile sumXX,String rootName) {
		timer=new Timer();
		
		this.data=data;
		this.x=x;
		this.sum=sum;
		this.sumXX=sumXX;
		this.rootName=rootName;
		// Busy from here on, before start, so the polling loops never take a started slot as free.
		working=true;
	}

	
}

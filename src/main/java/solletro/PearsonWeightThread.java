/*
 * Holds one unit of work for PearsonFast, chosen by step. Step 0 fills one row of the shared
 * sample-by-sample correlation matrix. Step 1 computes the weighted Pearson of one gene row
 * against every row and writes the result to a file. Each constructor sets the fields its step
 * reads and marks working true, and run clears it after the work.
 */
package solletro;

public class PearsonWeightThread extends Thread {
	MyFile dataset=null;
	int y=0;
	double [] avgExp;
	double[][] Rsysy2=null;
	boolean working=true;
	int step=0;
	MyFile weights;
	int x=0;
	double[] weightedAvgExp;
	String writeRoot=null;
	
	PearsonWeightThread(MyFile dataset, int y, double[] avgExp, double[][] Rsysy2, int step){
		working=true;
		this.dataset=dataset;
		this.y=y;
		this.avgExp=avgExp;
		this.Rsysy2=Rsysy2;
		this.step=step;
		
	}
	PearsonWeightThread(MyFile dataset, MyFile weights, int x, double[] weightedAvgExp, int step,String writeRoot){
		working=true;
		this.dataset=dataset;
		this.step=step;
		this.weights=weights;
		this.x=x;
		this.weightedAvgExp=weightedAvgExp;
		this.writeRoot=writeRoot;
		
	}
	public void run(){
		if(step==0){
			calculateWeight();
		}
		if(step==1){
			calculateWeightedPearson();
		}
		working=false;
	}

	/**
	 * For each row x2 the value is Σw(a−A1)(b−A2) / sqrt(Σw(a−A1)² · Σw(b−A2)²), where A is each
	 * row's weighted average; a zero denominator stores 0. For example, with unit weights, rows
	 * 1,3 and 2,6 (averages 2 and 4) give top 2+2 = 4 and bottom sqrt(2·8) = 4, so r = 1.
	 */
	private void calculateWeightedPearson() {
		double top=0;
		double bot=0;
		MyFile pearsonCol=new MyFile(dataset.rowNames.length,1);
		pearsonCol.rowNames=dataset.rowNames;
		pearsonCol.colNames[0]=dataset.rowNames[x];
		
		for(int x2=0; x2<dataset.rowNames.length; x2++){
			top=calcTopWeighted(dataset, x, x2, weightedAvgExp[x], weightedAvgExp[x2], weights);
			bot=calcBotWeighted(dataset, x, x2, weightedAvgExp[x], weightedAvgExp[x2], weights);
			if(bot!=0){
				pearsonCol.value[x2][0]=top/bot;
			}else{
				pearsonCol.value[x2][0]=0;
			}
			
		}		
		// The file name is writeRoot followed by the row name, so writeRoot must end with a
		// separator.
		pearsonCol.write(writeRoot+pearsonCol.colNames[0]+".txt");		
	}

	private static double calcBotWeighted(MyFile dataset, int x, int x2, double weightedAvg1, double weightedAvg2,
			MyFile weights) {
		/*(x(j,p)-Aj(j)*)^2*/
		double sum1=0;
		double sum2=0;
		for(int y=0; y<dataset.colNames.length; y++){
			double samp1=(dataset.value[x][y]-weightedAvg1);
			double samp2=(dataset.value[x2][y]-weightedAvg2);
			sum1+=weights.value[y][0]*(samp1*samp1);
			sum2+=weights.value[y][0]*(samp2*samp2);
			
		}
		double product=sum1*sum2;
		double bottom=Math.pow(product, 0.5);
		
		return bottom;
	}

	private static double calcTopWeighted(MyFile dataset, int x, int x2, double weightedAvg1, double weightedAvg2,
			MyFile weights) {
		/* (x(j,p)-Aj(j)*)*/
		double sum=0;
		
		for(int y=0; y<dataset.colNames.length; y++){
			sum+=weights.value[y][0]*((dataset.value[x][y]-weightedAvg1)*(dataset.value[x2][y]-weightedAvg2));
		}
		
		return sum;

	}

	/**
	 * Correlates column y with each column from y upward and writes both R[y][y2] and R[y2][y];
	 * together, the tasks for all y fill the whole symmetric matrix.
	 */
	private  void calculateWeight() {
		double bot=0;
		double top=0;
		for(int y2=y; y2<dataset.colNames.length; y2++){			
			top=calcTop(dataset, y, y2,avgExp[y], avgExp[y2]);
			bot=calcBot(dataset, y, y2,avgExp[y], avgExp[y2]);
			Rsysy2[y][y2]=(top/bot);
			Rsysy2[y2][y]=Rsysy2[y][y2];
		}
	}

	/**
	 * Deviations are taken from 1, not from the column's own mean. After normalize, every column
	 * with a nonzero total averages 1, so this equals a mean-centred sum on that data.
	 */
	private static double calcTop(MyFile dataset, int y, int y2, double avgExp, double avgExp2) {
		double sum=0;
		/*Rij* = Sum_p((X(i,p)-1)*(x(j,p)-1)*/
		
		for(int x=0; x<dataset.rowNames.length; x++){
			sum+=(dataset.value[x][y]-1)*(dataset.value[x][y2]-1);
		}
		
		return sum;
				
	}
	private static double calcBot(MyFile dataset, int y, int y2, double avgExp, double avgExp2) {
		double sum1=0;
		double sum2=0;
		for(int x=0; x<dataset.rowNames.length; x++){
			//sqrt(sum_p((x(i,p)-1)^2)*sqrt(sump((x(j,p)-1)^2))
			double samp1=(dataset.value[x][y]-1);
			double samp2=(dataset.value[x][y2]-1);
			sum1+=samp1*samp1;
			sum2+=samp2*samp2;
			
		}
		double product=sum1*sum2;
		double bottom=Math.pow(product, 0.5);
		return bottom;
	}
}

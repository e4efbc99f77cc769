/*
 * Computes gene-by-gene Pearson correlations from an expression matrix, with genes as rows and
 * samples as columns, and writes one output file per gene row. The main route first divides each
 * sample column by its mean. It then gives each sample a weight that shrinks when the sample is
 * strongly correlated with others, and runs a weighted Pearson for every row. Each row or column
 * gets a new thread, placed in the first free slot of a fixed pool, and the caller polls until
 * every slot is idle. A second, unweighted route, calculate, first fills the static running sums
 * and then correlates rows from them.
 */
package solletro;

import java.io.File;

public class PearsonFast {
	/**
	 * Per-row totals and totals of squares, filled by calcSum and read by every PearsonThread;
	 * they are sized from the first file's rows, so later files must match its row count and
	 * order.
	 */
	static MyFile sum;
	static MyFile sumXX;
	static MyFile pearsonMap;
	static double n=0;
	static MyFile avg;
	static MyFile totalSigma;
	static MyFile nSigma;
	static MyFile sigma;
	static MyFile pearson;
	static int nThreads=10;
	static double reduncancyTreshold =0.4;
	int test=0;
	
	public static void main(String[] args) {
		String drive="K";
		String file=drive+":/Data/Mouse/combinedExpressionTranscriptsAmbi10percent.txt";
		String weightsFileName=drive+":/Data/Mouse/weightsTranscriptsAmbi10Percent.txt";
		String correlationFilesRoot=drive+":/Data/Mouse/TranscriptsAmbi10Perc/";
		// The input comes from args[4], so fewer than five arguments keep the defaults.
		// Example: "X/combinedExpressionA.txt" gives weights "X/weightsA.txt" and output root
		// "X/A/".
		if(args.length>4){
			drive=args[0];
			file=args[4];
			weightsFileName=file.replace("combinedExpression","weights");
			correlationFilesRoot=weightsFileName.replace("weights", "").replace(".txt","/");
		}
		Timer timer=new Timer();
		normalize(file);
		
		MyFile dataset=null;
		// An input whose name already contains "normalized" is read as given; otherwise the copy
		// from normalize is read, so A.txt becomes A_normalized.txt.
		if(file.contains("normalized")==false){
			dataset=new MyFile(file.replace(".txt","_normalized.txt"));
		}else{
			dataset=new MyFile(file);
		}
		System.out.println("Dataset rows!!! = "+dataset.rowNames.length);
		timer.printMinuts();
		System.out.println("Calculating weights");
		
		MyFile weights=calcWeights(dataset);
		weights.write(weightsFileName);
		for(int w=0; w<weights.rowNames.length; w++){
			System.out.println("Weight["+w+"] = "+weights.value[w][0]);
		}
		System.out.println("Calculating Pearson");
				timer.printMinuts();
		weightedPearson(dataset, weights, correlationFilesRoot);
		
		
		System.out.println("Done calclations, writing");
		System.out.println("DONE!");
		timer.printMinuts();
		
	}
	/**
	 * Starts one task per gene row, and each task writes correlationFilesRoot + rowName + ".txt",
	 * so the root needs a trailing separator. The method waits for every row to finish and then
	 * returns null.
	 */
	private static MyFile weightedPearson(MyFile dataset, MyFile weights, String correlationFilesRoot) {
		/*
		 * Ai(y) = Sum_x(EXi(x)*Wij(x))/Sum_x(Wij(x))
		 * r* i(y)j(y') = Sum_x(W(x)*(EXi(x)-Ai(y)(EXj(x)-Aj(y')))/sqrt(Sum_x(W(x)*(EXi(x)-Ai(y)^2)Sum(w(x)*(EXj(x)-Aj(y))^2)
		 * */
		double[] weightedAvgExp=calcWeightedAvgExp(dataset, weights);
		
		PearsonWeightThread[] thread=new PearsonWeightThread[nThreads];
		File saveDir=new File(correlationFilesRoot);
		
		if(saveDir.isDirectory()==false){
			System.out.println("Making directory: "+correlationFilesRoot);
			saveDir.mkdirs();
		}
		for(int x=0; x<dataset.rowNames.length; x++){
			if(dataset.rowNames[x].contains("11600")){
				System.out.println("x = "+x+"/"+dataset.rowNames.length);
			}
			int tN=finishedThread(thread);
			thread[tN]=new PearsonWeightThread(dataset, weights, x, weightedAvgExp, 1, correlationFilesRoot);
			thread[tN].start();
			
		}
		waitThreads(thread);
		return null;
		
	}
	/**
	 * Weighted mean of each row across samples: A_x = Σ_y v[x][y]·w[y] / Σ_y w[y]. For example,
	 * values 2 and 4 with weights 1 and 0.5 give (2+2)/1.5 ≈ 2.67. weights needs one row per
	 * dataset column.
	 */
	private static double[] calcWeightedAvgExp(MyFile dataset, MyFile weights) {
		double weightedAvgs[]=new double[dataset.rowNames.length];
		
		double totWeights=0;
		for(int w=0; w<weights.rowNames.length; w++){
			totWeights+=weights.value[w][0];
		}
		for(int x=0; x<dataset.rowNames.length; x++){
			double total=0;
			for(int y=0; y<dataset.colNames.length; y++){
				total+=dataset.value[x][y]*weights.value[y][0];
			}
			weightedAvgs[x]=total/totWeights;
		}
		
		return weightedAvgs;
	}
	private static MyFile calcWeights(MyFile dataset) {
		/* Rij* = Sum_p((X(i,p)-1)*(x(j,p)-1)/sqrt(sum_p((x(i,p)-1)^2)*sqrt(sump((x(j,p)-1)^2))
		 * Jij=Rij* - p ; p=0.4
		 * Wi=1/(Jii)^0.5
		 * 
		 * */
		double[][] top=new double[dataset.colNames.length][dataset.colNames.length];
		double[][] bot=new double[dataset.colNames.length][dataset.colNames.length];
		double[][] Rsysy2=new double[dataset.colNames.length][dataset.colNames.length];
		
		double[] avgExp=calcAvgExp(dataset);
		
		// Task y fills R[y][y2] for every y2 ≥ y and mirrors it into R[y2][y]. Cell [a][b] with a
		// ≤ b is written only by task a, so tasks never share a cell.
		PearsonWeightThread[] thread=new PearsonWeightThread[nThreads];
		for(int y=0; y<dataset.colNames.length; y++){
			System.out.println("y = "+y+"/"+dataset.colNames.length);
			int tN=finishedThread(thread);
			thread[tN]=new PearsonWeightThread(dataset, y, avgExp, Rsysy2, 0);
			thread[tN].start();
			
		}
		waitThreads(thread);
		
		double[][] Jsysy2=new double[dataset.colNames.length][dataset.colNames.length];
		// For example, R = 0.7 gives J = (0.7-0.4)/0.6 = 0.5, and any R ≤ 0.4 gives 0. The
		// diagonal, where R is 1 for a column that varies, gives J = 1.
		for(int x=0; x<Rsysy2.length; x++){
			for(int y=0; y<Rsysy2[x].length; y++){
				double topJ=Rsysy2[x][y]-reduncancyTreshold;
				if(topJ<0)topJ=0;
				double botJ=(1-reduncancyTreshold);
				if(botJ==0){
					Jsysy2[x][y]=0;
				}
				Jsysy2[x][y]=topJ/botJ;
			}	
		}
		double Js[]=new double[dataset.colNames.length];
		MyFile Ws=new MyFile(dataset.colNames.length, 1);
		Ws.colNames[0]="Weights";
		Ws.rowNames=dataset.colNames;
		// A sample's weight falls as its overlap with other samples grows. The diagonal 1 plus one
		// partner at J = 0.5 gives Js = 1.5 and weight 1/sqrt(1.5) ≈ 0.82, while a sample that
		// overlaps no other keeps Js = 1 and weight 1. A zero sum gets weight 1.
		for(int x=0; x<Jsysy2.length; x++){
			for(int y=0; y<Jsysy2[x].length; y++){
				Js[x]+=Jsysy2[x][y];
			}
			if(Js[x]==0){
				Ws.value[x][0]=1;
			}else{
				Ws.value[x][0]=1/Math.pow(Js[x], 0.5);	
			}
					
		}		
		return Ws;
	}
	/**
	 * Polls every 10 ms, cycling through slots 0..nThreads-1, and returns the first slot that is
	 * empty or whose thread has cleared working; it blocks while all slots are busy.
	 * PearsonWeightThread sets working in its constructor, so a filled slot counts as busy even
	 * before start.
	 */
	private static int finishedThread(PearsonWeightThread[] threads) {
		int n=0;
		while(true){
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(n>=nThreads){
				n=0;
			}
			if(threads[n]==null || threads[n].working==false){
				return n;
			}
			n++;
		}
	}
	/**
	 * Same polling with no null check, so every slot must hold a thread; calculate fills them all
	 * with idle threads first.
	 */
	private static int finishedThread(PearsonThread[] threads) {
		int n=0;
		while(true){
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(n>=nThreads){
				n=0;
			}
			if(threads[n].working==false){
				return n;
			}
			n++;
		}
	}
	private static double[] calcAvgExp(MyFile dataset) {
		/*
		 *  Ai(y)=Sum_x(EXi(x))/n(x)
		 * */
		double averages[]=new double[dataset.colNames.length];
		
		for(int y=0; y<dataset.colNames.length; y++){
			double total=0;
			for(int x=0; x<dataset.rowNames.length; x++){
				total+=dataset.value[x][y];
			}
			averages[y]=total/dataset.rowNames.length;
		}
		
		return averages;
	}
	/**
	 * Divides each column by its mean so that every sample averages 1, and a column whose mean is
	 * 0 becomes all zeros. For example, the column 2, 4, 6 has mean 4 and becomes 0.5, 1, 1.5. Row
	 * names then lose ";" and double quotes, since they later become output file names. The result
	 * is written under the name with ".txt" replaced by "_normalized.txt", and that name is
	 * returned.
	 */
	private static String normalize(String file){
		String fileName=file;
		
		MyFile dataset=new MyFile(fileName);
		System.out.println("done reading");
		for(int y=0; y<dataset.colNames.length; y++){
			double totExp=0;
			for(int x=0; x<dataset.rowNames.length; x++){
				totExp+=dataset.value[x][y];
			}
			double avgExp=totExp/dataset.rows();
			for(int x=0; x<dataset.rows(); x++){
				double value=dataset.value[x][y];
				if(avgExp==0){
					 dataset.value[x][y]=0;
				 }else{
					 dataset.value[x][y]=value/avgExp;
				 }
			}
		}
		
		fileName=file.replace(".txt","_normalized.txt");
		for(int x=0; x<dataset.rowNames.length; x++){
			dataset.rowNames[x]=dataset.rowNames[x].replace(";","").replace("\"","");
		}
		
		
		dataset.write(fileName);
		return fileName;
	}
	
	/**
	 * path is either one .txt file or a directory name that ends with a separator, because files
	 * are opened as path+name. Running sums over all files are computed and written first, with
	 * -sum and -sumXX added to the output name. Each file's rows are then correlated in parallel.
	 */
	public static void calculate(String path, String output, String rootName, double[] weights){		
				
		Timer timer=new Timer();
		timer.printMemory();
		System.out.println("path = "+path);
		String[] files=null;
		if(path.contains(".txt")){
			files=new String[1];
			files[0]=path;
		}else{//passed a directory
			File folder=new File(path);
			files=folder.list();			
		}
		
		
		System.out.println("Calculating sum of X^2");
		PearsonFast.calcSum(files, path);
		sum.write(output.replace(".txt","-sum.txt"));
		sumXX.write(output.replace(".txt","-sumXX.txt"));
		
		timer.printMemory();
		for (int i=0; i<files.length; i++){
			if(PearsonFast.checkName(files[i])==false){
				MyFile data=null;
				if(path.contains(".txt")){
					data=new MyFile(files[i]);
				}else{
					data=new MyFile(path+files[i]);
				}
				//calculate the pearson correlation block by block				
				timer.printS();//starting
				double valueXY=0;
				
				System.out.println("creating threads");
				PearsonThread[] threads=new PearsonThread[PearsonFast.nThreads];
				for(int t=0; t<threads.length; t++){
					threads[t]=new PearsonThread(t);
				}
				
				for(int x=0; x<data.rows(); x++){
					int tN=finishedThread(threads);
					// A fresh thread is made per row because a Thread can be started only once;
					// setParameters marks it busy before start.
					threads[tN]=new PearsonThread(tN);
					threads[tN].setParameters(data, x, sum, sumXX, rootName);
					threads[tN].start();
				}
				waitThreads(threads);			
			}
		}
		
		timer.printMemory();		
	}
	private static void waitThreads(PearsonWeightThread[] threads) {
		boolean running=true;
		while(running){
			running=false;
			for(int i=0; i<threads.length; i++){
				if(threads[i]!=null && threads[i].working){
					running=true;
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
	}
	private static void waitThreads(PearsonThread[] threads) {
		boolean running=true;
		while(running){
			running=false;
			for(int i=0; i<threads.length; i++){
				if(threads[i].working){
					running=true;
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
	}
	
	public void addAVG(double n){
		
	}
	/**
	 * Returns true for names to skip, so only names ending in ".txt" are processed.
	 */
	public static boolean checkName(String files){
		/*Some routines use files where we want to filter the ones we don't, this is an opportunity to filter*/
		if(files.endsWith(".txt")==false){
			return true;			
		}
		
		return false;
	}
	
	/**
	 * Adds each row's values and squared values into sum and sumXX, across every column of every
	 * file, with later files adding into the same row index. For example, the row 1, 2, 3 adds 6
	 * to sum and 14 to sumXX. The totals are static and created only once, so repeated calls keep
	 * accumulating.
	 */
	public static void calcSum(String[] files, String path) {
		for(int i=0; i<files.length; i++){
			if(checkName(files[i])==false){
				MyFile data=null;
				if(path.contains(".txt")){
					data=new MyFile(path);
				}else{
					data=new MyFile(path+files[i]);
				}

					if(sum==null){
						sum=new MyFile(data.rows(), 1);
						sum.rowNames=data.rowNames;	
						
					}
					if(sumXX==null){
						sumXX=new MyFile(data.rows(), 1);
						sumXX.rowNames=data.rowNames;
					}
					
					for(int x=0; x<data.rows(); x++){
						for(int y=0; y<data.cols(); y++){
							sum.value[x][0]+=data.value[x][y];
							sumXX.value[x][0]+=data.value[x][y]*data.value[x][y];
							// Counting only on row 0 adds one per column, so n ends as the total
							// column count across all files.
							if(x==0){
								n+=1;
							}
						}												
					}
									
			}
		}
	}
	
}

package NorreLin;

import solletro.MyFile;

public class mapsCorrelation {
	public static void main (String[] args) {
		String map1Name = "J:/SplitData/evenSamples/genecounts_totalExp_10percent_normalized_even.txt";
		String map2Name = "J:/SplitData/evenSamples/genecounts_totalExp_10percent_normalized_unEven.txt";
		MyFile map1 = new MyFile(map1Name);
		MyFile map2 = new MyFile(map2Name);
		//For each Column
		System.out.println("Calculating Pearson Correlation");
		double[] correlations = new double[map2.colNames.length];
		int c = 0;
		// The loop runs over map2's columns, so map1 must have at least as many.
		for ( int y = 0; y < map2.colNames.length; y++) {
			//get all scores
			double[] scores1 = getScores(map1, y);
			double[] scores2 = getScores(map2, y);
			//pearson correlation of the two columns
			double correlation = getPearsonCorrelation(scores1, scores2);
			System.out.println("Colname =" + map1.colNames[y] + " correlation = " + correlation);
			correlations[c] = correlation;
			c++;
		}
		double totCor = 0;
		for ( int x = 0; x < correlations.length; x++) {
			totCor += correlations[x];
		}
		double avgCor = totCor/correlations.length;
		System.out.println("Average correlation = " + avgCor);
	}

	public static double[] getScores(MyFile map, int y) {
		double scores[] = new double[map.rowNames.length];
		int s = 0;
		for ( int x = 0; x < map.rowNames.length; x++) {

			try{
				// A failing cell is printed and skipped. s does not advance, so later scores shift
				// left and the tail stays 0.
				scores[s] = map.value[x][y];
				s++;
			} catch(Exception E) {
				System.out.println("y = " + y);
				System.out.println("l = " + map.value[x].length);
				E.printStackTrace();
			}			
		}

		return scores;
	}
	
	/**
	 * Single pass pearson correlation using running means
	 * @param scores1 - first series
	 * @param scores2 - second series, same length as scores1
	 * @return pearson correlation of the two series
	 */
	public static double getPearsonCorrelation(double[] scores1, double[] scores2){
		   // Requires scores1 to be non-empty and scores2 to be at least as long. This is a
		   // running-mean update in which sweep is (i-1)/i, for example 0.5 at i=2. Dividing by n
		   // cancels in the ratio, and a constant series gives 0/0, which is NaN.
		   double result = 0;
		   double sum_sq_x = 0;
		   double sum_sq_y = 0;
		   double sum_coproduct = 0;
		   double mean_x = scores1[0];
		   double mean_y = scores2[0];
		   for(int i=2;i<scores1.length+1;i+=1){
		      double sweep =(double)(i-1)/i;
		      double delta_x = scores1[i-1]-mean_x;
		      double delta_y = scores2[i-1]-mean_y;
		      sum_sq_x += delta_x * delta_x * sweep;
		      sum_sq_y += delta_y * delta_y * sweep;
		      sum_coproduct += delta_x * delta_y * sweep;
		      mean_x += delta_x / i;
		      mean_y += delta_y / i;
		   }
		   double pop_sd_x = Math.sqrt( sum_sq_x / scores1.length );
		   double pop_sd_y = Math.sqrt( sum_sq_y / scores1.length );
		   double cov_x_y = sum_coproduct / scores1.length;
		   result = cov_x_y / (pop_sd_x*pop_sd_y);
		   return result;
	}
}

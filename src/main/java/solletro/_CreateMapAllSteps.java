package solletro;

import website.CreateIndexTable;
import website.TopXCount;

public class _CreateMapAllSteps {

	/**
	 * Runs all steps that create the solleTro map and the website data
	 * for one feature type, using the paths set up below.
	 * */
	public static void main(String[] args){
		String type = "Genes";
		String drive = "K";
		// Incoming args are discarded. Every step receives this same six-entry array, so all steps
		// rely on the same index order.
		args = new String[6];
		args[0] = drive;
		args[1] = drive+":/Data/Mouse/Counts01-10-14/"+type.toLowerCase()+"/";
		args[2] = drive+":/Data/Mouse/combinedExpression"+type+".txt";
		args[3] = drive+":/Data/Mouse/counts_totalExp_"+type+"Ambi.txt";
		args[4] = drive+":/Data/Mouse/combinedExpression"+type+"Ambi10Percent.txt";
		args[5] = drive+":/Data/Mouse/"+type.toLowerCase()+"_mutualRank/";
		// Steps run in sequence on one thread. A step that throws stops the ones after it.
		MergeFiles.main(args);
		PearsonFast.main(args);
		MutualRank.main(args);
		//Create the index that gives information to the website about ranks
		CreateIndexTable.main(args);
		//Get primary data for the website
		TopXCount.main(args);
		
		System.out.println("DONE!");
	}
}

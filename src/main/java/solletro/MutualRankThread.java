/*
 * A worker sorts one dataset file on its first column and writes it back over the input file. For
 * each row, it then adds the line "column name, tab, position" under the pair file path named
 * after that row. The table it fills belongs to its slot in MutualRank and is read only after the
 * working flag drops to false.
 */
package solletro;

import java.util.ArrayList;
import java.util.Hashtable;

public class MutualRankThread extends Thread
{
    public int threadID;
     public Hashtable<String,ArrayList<String>> geneRanks;
    /**
     * Starts true, so the slot counts as busy from construction until run ends, either normally or
     * after an error.
     */
    public boolean working=true;
    public String fileName;
    public String genePairsFolder;
    MutualRankThread(int threadID, Hashtable<String, ArrayList<String>> geneRanks,String genePairsFolder,String fileName)
    {
        working=true;
        this.threadID=threadID;
        this.geneRanks= geneRanks;
        this.genePairsFolder=genePairsFolder;
        this.fileName=fileName;
    }
    public void run()
    {
        try
        {
            MyFile gene=new MyFile(fileName);
            System.out.println("sorting");
            gene=gene.sortCol(0);
            gene.write(fileName);

            for (int x=0;x<gene.rowNames.length;x++)
            {
                String pairFileName=genePairsFolder+gene.rowNames[x]+".txt";
                String line=gene.colNames[0]+"\t"+Integer.toString(x)+"\n";
                if (geneRanks.get(pairFileName)==null) 
                {
                    ArrayList<String> lines=new ArrayList<String>();
                    lines.add(line);
                    geneRanks.put(pairFileName,lines);
                }
                else 
                {
                    ArrayList<String> lines=geneRanks.get(pairFileName);
                    lines.add(line);
                }
            }
            working=false;
            return;
        }
        catch (Exception E)
        {
            System.out.println("ERROR ENDING THREAD:"+threadID+" FILENAME = "+fileName.toUpperCase());
            working=false;
        }
        
        
    }
}

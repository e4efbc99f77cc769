/*
 * Computes mutual ranks for a folder of per-dataset files in two phases. In phase one, worker
 * threads each sort one input file on its first column and write it back in that order. Each
 * thread records, for every row name, the file's column name and the row's position; the main
 * thread merges these records after each block of files and appends them to one pair file per row
 * name. In phase two, each sorted file is reread and every row position is combined with the
 * matching rank from that file's pair file into a geometric mean. The rows are then resorted and
 * written, and the top five percent of row names are written as numeric IDs.
 */
package solletro;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MutualRank
{
    
    
    /**
     * Number of worker slots. The threads array and the per-slot rank tables are both sized by it,
     * and finishedThread wraps its search at this value.
     */
    public static int nThreads=10;
    /**
     * Files started between merges of the thread tables into the pair files. A merge runs at every
     * nonzero file index that is a multiple of this value, and at the last file.
     */
    public static int blockSize=1000;
    public static void main(String[] args)
    {
        // Default folders, used unless a fifth argument is given. Each folder is joined with file
        // names directly, so it must end with a slash.
        String inputFolder="K:/Data/Mouse/GenesAmbi10Perc/";
        String mutualRankFolder="K:/Data/Mouse/GenesAmbi10Perc_mutualRank/";
        String genePairsFolder="K:/Data/Mouse/GenesAmbi10PercPair/";
        String top5PercentFolder=mutualRankFolder+"topX/";
        // The folders come from args[4], so fewer than five arguments keep the defaults.
        if (args.length>4)
        {
           // After "combinedExpression" is removed, the folders follow from the dataset file name.
           // For D:/run/mouse.txt the input folder is D:/run/mouse/, the mutual rank folder
           // D:/run/mouse_mutualRank/, the pair folder D:/run/mousePair/ and the top list folder
           // D:/run/mouse_mutualRank/topX/.
           inputFolder=args[4].replace("combinedExpression","").replace(".txt","/");
           mutualRankFolder=inputFolder+"_mutualRank/";
           // Turns the input folder's trailing slash into a suffix, so the mutual rank folder sits
           // beside the input folder rather than inside it.
           mutualRankFolder=mutualRankFolder.replace("/_mutualRank/","_mutualRank/");
           genePairsFolder=mutualRankFolder.replace("_mutualRank","Pair"); 
           top5PercentFolder=mutualRankFolder+"topX/";
        }

        File folder = new File(inputFolder);
        // Phase one names each pair file after a row name plus .txt, and phase two looks up the
        // pair file under each input file's own name. Input files must therefore be named after
        // row names for the ranks to meet.
        String[] files = folder.list();
        File mrFolder= new File(mutualRankFolder);
        if (!mrFolder.exists()) mrFolder.mkdirs();
        File top5Folder= new File(top5PercentFolder);
        if (!top5Folder.exists()) top5Folder.mkdirs();
        MutualRankThread[] threads= new MutualRankThread[nThreads];
            
        Timer timer = new Timer();
        File gpFolder=new File(genePairsFolder);
        // Old pair files are removed because the pair writers open in append mode. Lines left over
        // from an earlier run would otherwise be mixed into the new ranks.
        if (gpFolder.exists())
        {
            System.out.println("Deleting old folder content before starting");
            String[] oldPairFiles = gpFolder.list();
            for (int f=0;f<oldPairFiles.length;f++)  
            {
                  File fdel=new File(genePairsFolder+oldPairFiles[f]);

                  fdel.delete();
            }
            gpFolder.delete();
            gpFolder.mkdirs();
        }
        else gpFolder.mkdirs();
        MyFile gene=null;
        System.out.println("Starting");
        timer.printMinuts();
        System.out.println("Sorting all files based on values");
        String file;
        System.out.println("creating hashTable");
        // Holds one writer per pair file, kept open across blocks so that each block appends to
        // it. All of these writers are closed in the finally block.
        Hashtable<String,BufferedWriter> writers=new Hashtable<String,BufferedWriter>();
        // One table per thread slot. A slot's table outlives the thread that fills it, so the
        // lines of every file run in that slot pile up until the next merge empties the lists.
        ArrayList<Hashtable<String,ArrayList<String>>> threadGeneRanks= new ArrayList<Hashtable<String,ArrayList<String>>>();
        for (int x=0;x<nThreads;x++)
        {
            Hashtable<String,ArrayList<String>> geneRanks=new Hashtable<String,ArrayList<String>>();//key=pair file name; each list = lines of dataset name and rank position
            threadGeneRanks.add(geneRanks);
        }
        try
        {
            for (int f=0;f<files.length;f++)
            {
                if (f==1000) timer.printMinuts();
                timer.printMemory();
                file=files[f];
                String fileName=inputFolder+file;
                System.out.println("File = "+f+"/"+files.length+" fileName = "+fileName);
                BufferedWriter writer=null;
                // Blocks until a slot is free. The new thread writes into that slot's table, which
                // the main thread reads only after waitThreads.
                int nT=finishedThread(threads);
                threads[nT]=new MutualRankThread(nT,threadGeneRanks.get(nT),genePairsFolder,fileName);
                threads[nT].start();
                // after every block (and at the end) merge the thread results and append them to the pair files
                if ((f%blockSize==0 || f==files.length-1) && f!=0)

                {
                    timer.printMemory();
                    timer.printMinuts();
                    // Every slot must be idle before the tables are read, because running threads
                    // are still adding lines to them.
                    waitThreads(threads);
                    Hashtable<String,ArrayList<String>> geneRanks=new Hashtable<String,ArrayList<String>>();
                    Hashtable<String,ArrayList<String>> threadGenes=new Hashtable<String,ArrayList<String>>();
                    // Pair file names are taken from the tables of all threads. For each name, the
                    // lists of all threads are concatenated into one list.
                    for (int t=0;t<threadGeneRanks.size();t++) threadGenes.putAll(threadGeneRanks.get(t));
                    Enumeration<String> geneNames=threadGenes.keys();
                    System.out.println("baaa");
                    while (geneNames.hasMoreElements())
                    {
                        ArrayList<String> lines=new ArrayList<String>();
                        String geneName= geneNames.nextElement();
                        for (int t=0;t<threadGeneRanks.size();t++)
                        {
                            threadGenes=threadGeneRanks.get(t);
                            if (geneName !=null && threadGenes.get(geneName)!=null)
                            {
                                lines.addAll(threadGenes.get(geneName));
                                // Emptying each thread list after copying it keeps the next merge
                                // from writing the same lines again. The key stays in the table
                                // with an empty list.
                                threadGenes.get(geneName).clear();
                            }
                        }
                        geneRanks.put(geneName,lines);
                    }
                    Enumeration<String> fileNames=geneRanks.keys();
                    int fl=0;
                    while (fileNames.hasMoreElements())
                    {
                        if (fl%1000==0) System.out.println("writing file:"+fl+"/"+geneRanks.size());
                        String outputFN= fileNames.nextElement();
                        // The first time a pair file is seen, a writer is opened for it in append
                        // mode and cached, and later blocks reuse it. Each line already ends in a
                        // newline, so lines are written as they are.
                        if (writers.get(outputFN)==null)
                        {
                            writer=new BufferedWriter(new FileWriter(outputFN,true));
                            writers.put(outputFN,writer);
                        }
                        else 
                        {
                            writer=writers.get(outputFN);
                        }
                        ArrayList<String> allLines=geneRanks.get(outputFN);
                        for (int x=0;x<allLines.size();x++)
                        {
                            String line=allLines.get(x);
                            writer.write(line);
                        }
                        fl++;
                    }
                    geneRanks.clear();

                }

            }
        } catch (IOException e)
        {
            // An I/O error ends phase one for the remaining files. The finally block still closes
            // every cached writer, which flushes the buffered lines before phase two reads the
            // pair files.
            e.printStackTrace();
        }
        finally
        {
            Enumeration<String> keys=writers.keys();
            BufferedWriter writer;
            while (keys.hasMoreElements())
            {
                writer=null;
                String key=keys.nextElement();
                if (writers.get(key)!=null) writer=writers.get(key);
                if (writer!=null)
                {
                    try
                    {
                        writer.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
            // Phase two runs over the same file list. Each file was sorted and rewritten by its
            // thread in phase one, so a row's index here is its rank position in its own dataset.
            timer.printMinuts();
            Hashtable<String,String> conversion= new Hashtable<String,String>();
            MyFile convert;
            for (int f=0;f<files.length;f++)
            {
                try{
                System.out.println("File = "+f+"/"+files.length);    
                file=files[f];
                String inputGN=inputFolder+file;
                String pairFileName=genePairsFolder+file;
                String outputName=mutualRankFolder+file;
                gene=new MyFile(inputGN);
                // The pair file holds one line per dataset in which this file's name appeared as a
                // row, giving the row's position in that dataset. pairRank maps the pair file's
                // row names to their first value.
                MyFile pairGene= new MyFile(pairFileName,true,false,true,0,0);
                Hashtable<String,Double> pairRank=new Hashtable<String,Double>();
                for (int x=0;x<pairGene.rowNames.length;x++)
                {
                    pairRank.put(pairGene.rowNames[x],pairGene.value[x][0]);
                }
                for (int x=0;x<gene.rowNames.length;x++)
                {
                    // rank1 is the row's position in this file. rank2 is the position of this
                    // file's name in the dataset whose column name equals the row name. For
                    // example, positions 4 and 9 give sqrt(36) = 6. Rows without a pair entry keep
                    // their original value.
                    double rank1=x;
                    if (pairRank.get(gene.rowNames[x])!=null)
                    {
                        // mutual rank = geometric mean of both ranks
                        double rank2=pairRank.get(gene.rowNames[x]);
                        gene.value[x][0]=Math.pow(rank1*rank2,0.5);
                    }
                }
                // Resorts the rows on the mutual rank values, so the top list below takes the
                // first rows.
                gene=gene.sortCol(0,true);
                gene.write(outputName,0,1);
                // The ID table is built once, from the first file: its row names are sorted by
                // name, each is given its index, and the table is written to convert.txt. Later
                // files are looked up in this table, so every file is expected to share the first
                // file's row names.
                if (f==0)
                {
                    convert=new MyFile(gene.rowNames.length,1);
                    convert.rowNames=gene.rowNames;
                    convert.colNames[0]="ID";
                    convert.sortRowNames();
                    for (int x=0;x<convert.rowNames.length;x++)
                    {
                        convert.value[x][0]=x;
                        conversion.put(convert.rowNames[x],Integer.toString(x));
                    }   
                    convert.write(top5PercentFolder+"convert.txt");
                }
                String top5="";
                // Takes rows while x is below five percent of the row count. So 2000 rows give 100
                // IDs, and 2001 rows give 101, since 100 < 100.05.
                for (int x=0;x<gene.rowNames.length*0.05;x++)
                {
                    top5=top5+conversion.get(gene.rowNames[x])+",";
                }
                try
                {
                    // The list is named after the file's column name and holds the IDs, each
                    // followed by a comma.
                    BufferedWriter writer=new BufferedWriter(new FileWriter(top5PercentFolder+gene.colNames[0]+".txt"));
                    writer.write(top5);
                    writer.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }                
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            
            }
        timer.print();
    
    }
    /**
     * Polls every 10 ms until no slot holds a thread whose working flag is set. It sleeps once
     * more after the final check.
     */
    private static void waitThreads(MutualRankThread[] threads)
    {
        boolean running=true;
        while (running)
        {
            running=false;
            for (int i=0;i<threads.length;i++)
            {
                if (threads[i]!=null && threads[i].working==true) running=true;
            }
            try
            {
                Thread.sleep(10);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }       
    }
    /**
     * Cycles over the slots starting at 0, sleeping 10 ms before each check. It returns the first
     * slot that is empty or whose thread has finished, and does not return while every slot is
     * busy.
     */
    private static int finishedThread(MutualRankThread[] threads)
    {
        int n=0;
        while (true)
        {
            try
            {
                Thread.sleep(10);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            if (n>=nThreads) n=0;
            if (threads[n]==null || threads[n].working==false)
            {       
            return n;
            }
            n++;
        
        }
        
    }

}

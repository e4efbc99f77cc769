/*
 * Reads a table of exon ranges and groups them by chromosome. It appends "*" to the name of every
 * exon whose range overlaps another exon on the same chromosome. All exons are written with their
 * start, end and length. The marked names are then copied onto the matching rows of an expression
 * table, which is written to a new file. Chromosome order in the output follows Hashtable
 * enumeration and is not fixed.
 */
package solletro;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class Overlap
{
    /**
     * If 2 exons overlap, add * to the exon name
     * output all exons to a new file
     * mark the overlapping exons (with *) in the expression file
     */
    public static void main(String[] args)
    {
        String writeName="E:/UserData/03-09-2013/mergeFiles/Homo_sapiens.GRCh37.70_All-overlaps.txt";
        MyFile file= new MyFile("E:/UserData/03-09-2013/mergeFiles/Homo_sapiens.GRCh37.70_All-coding.txt",false,false,false,0,0);
        System.out.println("Number of exons = "+file.rowNames.length);
        Hashtable<String,ArrayList<Gene>> genome=new Hashtable<String,ArrayList<Gene>>();
        // Counts every exon added, so it equals the number of output rows filled later.
        int n=0;
        for (int x=0;x<file.rowNames.length;x++)
        {
            System.out.println("row ="+x+"/"+file.rowNames.length);
            String[] splitRes;
            ArrayList<Gene> chr=null;
            // Column 0 holds the chromosome. Columns from 4 on hold "start-end" exon ranges, one
            // per column, null where absent.
            String chrName=file.str[x][0];
            if (genome.get(chrName)==null) chr= new ArrayList<Gene>();
            else chr=genome.get(chrName);
            for (int y=4;y<file.colNames.length;y++)
            {   
                if (file.str[x][y]!=null)
                {
                    // A cell such as 1200-1350 gives start 1200 and end 1350.
                    splitRes=file.str[x][y].split("-");
                    double start=Double.parseDouble(splitRes[0]);
                    double end=Double.parseDouble(splitRes[1]);
                    // The exon number is the column offset from 4, so the first range is Exon0.
                    String name=file.rowNames[x]+"-Exon"+(y-4);
                    Gene gene=new Gene(name,start, end);
                    chr.add(gene);
                    n++;
                }

                
            }
            
            genome.put(chrName,chr);
        }
        Enumeration<String> chrNames=genome.keys();
        MyFile output=new MyFile(n,3);
        int chromN=0;
        int xPos=0;
        while (chrNames.hasMoreElements())
        {
            System.out.println("chr ="+chromN+"/"+genome.size());
            String chrName=chrNames.nextElement();
            ArrayList<Gene> chr=genome.get(chrName);
            for (int i=0;i<chr.size();i++)
            {
                Gene gene=chr.get(i);
                for (int i2=i+1;i2<chr.size();i2++)
                {
                    Gene g2=chr.get(i2);
                    // Both exons are marked when their ranges overlap, ends inclusive. Each pair is
                    // checked once, since i2 starts after i.
                    if (g2.start <= gene.end && g2.end >= gene.start)
                    {
                        if (!g2.geneName.contains("*")) 
                        {
                            g2.geneName=g2.geneName+"*";
                        }
                        if (!gene.geneName.contains("*")) 
                        {
                            gene.geneName=gene.geneName+"*";
                        }
                    }
                }
                
                
                // The name written here is final. Later passes compare only exons after this one,
                // and the earlier passes that could have marked it have already run.
                output.rowNames[xPos]=gene.geneName.replace(";","");
                output.value[xPos][0]=gene.start;
                output.value[xPos][1]=gene.end;
                // Length is end minus start, so 1200-1350 gives 150.
                output.value[xPos][2]=gene.end-gene.start;
                xPos++;
            }
            chromN++;
        }
        output.colNames[0]="start";
        output.colNames[1]="end";
        output.colNames[2]="length";
        output.write(writeName);
        MyFile input = new MyFile("E:/UserData/03-09-2013/mergeFiles/Exon_genecounts_totalExp_10percent.txt");
        String wN="E:/UserData/03-09-2013/mergeFiles/Exon_genecounts_totalExp_10percentA.txt";
        // Maps each expression row name to its index, so marked exons can be found by name.
        Hashtable<String,Integer> index=new Hashtable<String,Integer>();
        for (int x=0;x<input.rowNames.length;x++)
        {
            index.put(input.rowNames[x],x);
        }    
        for (int x=0;x<output.rowNames.length;x++)
        {
            if (output.rowNames[x].contains("*")) 
            {
                // The marker and quotes are removed only for the lookup; the expression row
                // receives the marked name as it appears in the output. Names that are not found
                // leave the expression row unchanged.
                String name=output.rowNames[x].replace("*","").replace("\"","");
                System.out.println(name);
                int l=-1;
                if (index.get(name)!=null)
                {
                    l=index.get(name);
                    System.out.println("l = "+l+" name = "+output.rowNames[x]);
                    input.rowNames[l]=output.rowNames[x];
                }
            }
        }
        input.write(wN);

    }

}

/*
 * Computes a Pearson correlation between every pair of rows across all columns of one or more
 * expression files. main first rescales each column of the input file by its mean. calculate then
 * builds running totals in static fields: calcSum adds per-row sums and counts the columns, and a
 * rows-by-rows matrix collects sums of row products. The correlations are derived from these
 * totals and written as a square table. Because the totals are static, a run expects a single call
 * to calculate.
 */
package solletro;

import java.io.File;

public class Pearson
{
    
    /**
     * Per-row sum over every column of every file read. It is filled by calcSum and read by
     * calculate.
     */
    static MyFile sum; 
    /**
     * Symmetric rows-by-rows matrix in which cell [x][x2] is the sum of value x times value x2
     * over all columns. Its diagonal therefore holds each row's sum of squares.
     */
    static MyFile sumXY;
    static MyFile pearsonMap;
    /**
     * Total number of columns read, counted once per column from each file's first row. It is the
     * sample size in the Pearson formula.
     */
    static double n=0;
    static MyFile avg;
    static MyFile totalSigma;
    static MyFile nSigma;
    static MyFile sigma;
    static MyFile pearson;
    int test=0;
    
    public static void main(String[] args)
    {
        if (args.length!=2) 
        {
           System.out.println("This script takes 2 arguments as input:\n"
                    + "1. The filename of the input file (the file with all the expression values for all the datasets)\n"
                    + "uses the output of MergeFiles.java \n"
                    + "2. The output filename");
           return;
        }
        String file=args[0];
        String output=args[1];
        System.out.println("Normalizing");
        String normalized=normalize(file);
        System.out.println("Calculating");
        calculate(normalized,output);
    }
    /**
     * Divides every value by the mean of its column, so each column averages 1. For a column 2, 4,
     * 6 the mean is 4, and the values become 0.5, 1 and 1.5. The result is written beside the
     * input with _normalized before the extension, and that path is returned.
     */
    private static String normalize(String file)
    {
        String fileName=file;
        MyFile dataset=new MyFile(fileName);
        System.out.println("done reading");
        for (int y=0;y<dataset.colNames.length;y++)
        {
            double totExp=0;
            for (int x=0;x<dataset.rowNames.length;x++)
            {
                totExp+=dataset.value[x][y];   
            }
            double avgExp=totExp/dataset.rows();
            for (int x=0;x<dataset.rows();x++)
            {
                double value=dataset.value[x][y];
                dataset.value[x][y]=value/avgExp;   
            }
        }
        String outputName=fileName.replace(".txt","_normalized.txt");
        for (int x = 0; x < dataset.rowNames.length; x++)
        {
            // Semicolons and quotes are removed from row names in the written file.
            dataset.rowNames[x]=dataset.rowNames[x].replace(";","").replace("\"","");
        }
        dataset.write(outputName);
        return outputName;
    }
    public static void calculate(String path,String output)
    {
        Timer timer= new Timer();
        timer.printMemory();
        System.out.println("path = "+path);
        String[] files=null;
        // A path containing .txt is read as one file. Otherwise the path is a folder joined
        // directly with each file name, so it must end with a separator.
        if (path.contains(".txt")) 
        {
            files=new String[1];
            files[0]=path;
        }
        else
        {
            File folder = new File(path);
            files=folder.list();
        }
            calcSum(files,path);
            sum.write(output.replace(".txt","-sum.txt"));
            timer.printMemory();
            MyFile data;
            for (int i=0;i<files.length;i++)
            {
                if ( !checkName(files[i]) )
                {
                    data=null;
                    if (path.contains(".txt")) data=new MyFile(files[i]);
                    else data= new MyFile(path+files[i]);
                    timer.printS();
                    if (sumXY==null)
                    {
                        timer.printMemory();
                        System.out.println("data.rows = "+data.rows());
                        // The matrix is sized from the first file, so every later file must have
                        // the same rows in the same order, because values are summed by row index.
                        // It holds rows squared doubles; for example, 20,000 rows need 3.2 GB.
                        sumXY=new MyFile(data.rows(),data.rows());
                        sumXY.colNames=data.rowNames;
                        sumXY.rowNames=data.rowNames;

                        timer.printMemory();
                    }
                    for (int y=0;y<data.cols();y++)
                    {   
                        System.out.println("col = "+(y+1)+"/"+data.cols()+" total runtime = "+timer.getS()+" sec");
                        for (int x=0;x<data.rows();x++)
                        {
                            for (int x2=0;x2<data.rows();x2++)
                            {
                                double valueX=data.value[x][y];
                                double valueY=data.value[x2][y];
                                double valueXY=valueX*valueY;
                                sumXY.value[x][x2]+=valueXY;
                            }
                        }
                    }
                    timer.printMemory();
                }
            }
            if (pearson==null)
            {
                System.out.println("nRows = "+sumXY.rows()+" nCols = "+sumXY.cols());
                pearsonMap=new MyFile(sumXY.rows(),sumXY.cols());
                pearsonMap.colNames=sumXY.colNames;
                pearsonMap.rowNames=sumXY.rowNames;
                timer.printMemory();
            }
            for (int x=0;x<sumXY.rows();x++)
            {
             
                 if (x%100==0) System.out.println("col = "+(x+1)+"/"+sumXY.rows()+" total runtime = "+timer.getS()+" sec");
                 
              for (int y=0;y<sumXY.rows();y++)
                {
                     double sumXYval=sumXY.value[x][y];
                     double sumXval=sum.value[x][0];
                     double sumYval=sum.value[y][0];
                     double sumXXval=sumXY.value[x][x];
                     double sumYYval=sumXY.value[y][y];

                     // Worked example for rows (1,2,3) and (2,4,6): n=3, the sum of xy is 28, the
                     // sums of x and y are 6 and 12, and the sums of squares are 14 and 56. So
                     // upper = 84-72 = 12, lower = sqrt(6*24) = 12, and r = 1.
                     double upper=n*sumXYval-sumXval*sumYval;
                     double lower=Math.sqrt( (n*sumXXval-sumXval*sumXval) * (n*sumYYval-sumYval*sumYval) );

                     // A zero denominator means one of the two rows is constant over all columns;
                     // its correlation is stored as 0.
                     if (lower==0) 
                     {
                         pearsonMap.value[x][y]=0;
                     }
                     else
                     {
                         double pearsonVal=upper/lower;
                         pearsonMap.value[x][y]=pearsonVal;
                     }
                }
            }
            pearsonMap.write(output,100,3);
            timer.printMemory();
    }

    
     public void addAVG(double n)
    {
    }
     /**
      * Returns true for names that do not end in .txt, so callers skip those files.
      */
     public static boolean checkName(String files)
    {
            if (files.endsWith(".txt")==false) 
            {
                return true;
            }
            else return false;
    }
    /**
     * Adds every value of each row into sum and counts the columns into n. Like calculate, it
     * reads the single file when path contains .txt and otherwise joins the folder path and name
     * directly.
     */
    public static void calcSum(String[] files, String path)
    {
        MyFile data;
        for (int i=0;i<files.length;i++)
        {
            if ( !checkName(files[i]) )
            {
                data=null;
                if (path.contains(".txt")) data=new MyFile(path);
                else data= new MyFile(path+files[i]);
                
                if (sum==null)
                {
                    sum=new MyFile(data.rows(),1);
                    sum.rowNames=data.rowNames;
                }
                for (int x=0;x<data.rows();x++)
                {
                    for (int y=0;y<data.cols();y++)
                    {
                        sum.value[x][0]+=data.value[x][y];
                        if (x==0)
                        {
                            n++;
                        }
                    }
                }
            }
        }
    }
}

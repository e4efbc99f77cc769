/*
 * Works out a size for each gene by summing its exon spans, sorts the genes into six size buckets
 * and writes each bucket's gene sizes and raw sample lines, then writes a per-gene table of mean,
 * standard deviation and size. main runs the two steps in that order because the second step reads
 * the size map that the first returns. Both steps read the same sample file, once through MyFile
 * and once line by line. All paths are fixed in main.
 */
package sampleStats;

import solletro.MyFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class splitGenesOnSize {

    public static void main(String []args){
        String GTFfileName = "H:/Data/Human/GTF/Homo_sapiens.GRCh37.75-coding.txt";
        String outputFolder = "H:/Data/Human/GTF/genesBySize/NormalizedByTotal/";
        String samplesFN = "H:/Data/Human/genecounts_totalExp_10percent_normalized.txt";
        Hashtable<String, Double> geneSizes = splitOnSizes(GTFfileName, samplesFN, outputFolder);
        calcAVGnSTDEV(samplesFN, outputFolder, geneSizes);
    }

    // sums the exon lengths per gene and writes the genes into files grouped by size
    private static Hashtable<String, Double> splitOnSizes(String GTFfileName, String samplesFN, String outputFolder) {
        MyFile GTF = new MyFile(GTFfileName, false);
        Hashtable<String, Double> geneSizes = new Hashtable<String,Double>();
        // Each column from index 4 on holds one exon as "start-end", and null cells are skipped.
        // The size is end minus start with no +1, so "100-250" adds 150. A gene with no exon cells
        // gets 0 and lands in the lowest bucket.
        for(int x=0; x<GTF.rowNames.length; ++x){
            double geneSize = 0;
            for(int y=4; y<GTF.colNames.length; ++y){
                if(GTF.str[x][y] != null){
                    double start = Double.parseDouble(GTF.str[x][y].split("-")[0]);
                    double end = Double.parseDouble(GTF.str[x][y].split("-")[1]);
                    double size = end-start;
                    geneSize +=size;
                }
            }
            geneSizes.put(GTF.rowNames[x], geneSize);
        }
        
        MyFile samples = new MyFile(samplesFN);
        //BufferedReader is used to get lines from input samples file, requires new lines after row names
        BufferedReader reader;
        Hashtable<String, String> geneValues = new Hashtable<String, String>();
        try {
           reader = new BufferedReader(new FileReader(new File(samplesFN)));
            String line="";
            // Every line, the header included, is keyed by its text before the first tab, and a
            // repeated key keeps the last line. If reading fails, the error is printed and the
            // buckets are written from whatever lines were already stored.
            while((line = reader.readLine())!=null){
                String geneName = line.split("\t")[0];
                geneValues.put(geneName, line);
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch(IOException e){
            e.printStackTrace();
        }
        // Six decade buckets from 0 up to 10,000,000; each includes its lower bound and excludes
        // its upper one, so a gene of exactly 1000 lands in 10000.txt.
        writeSizes(geneSizes,0, 100, outputFolder, samples, geneValues);
        writeSizes(geneSizes,100, 1000, outputFolder, samples, geneValues);
        writeSizes(geneSizes,1000, 10000, outputFolder, samples, geneValues);
        writeSizes(geneSizes,10000, 100000, outputFolder, samples, geneValues);
        writeSizes(geneSizes,100000, 1000000, outputFolder, samples, geneValues);
        // Genes of 10,000,000 or more fall outside every bucket and are written nowhere.
        writeSizes(geneSizes,1000000, 10000000, outputFolder, samples, geneValues);
        
       return geneSizes;
    }

    /**
     * For each sample row, sums the values and their squares across all columns and takes the
     * population standard deviation as the square root of the mean square minus the squared mean.
     * For values 2 and 4 that is sqrt(20/2 - 9) = 1. A gene absent from the size map gets size 0,
     * and its name is printed.
     */
    private static void calcAVGnSTDEV(String samplesFN, String outputFolder, Hashtable<String, Double> geneSizes) {
        MyFile samples = new MyFile(samplesFN);
        MyFile output = new MyFile(samples.rowNames.length, 3);
        // The output shares the sample file's row-name array, so its rows line up one to one with
        // the sample rows.
        output.rowNames = samples.rowNames;
        output.colNames[0] = "Average expression";
        output.colNames[1] = "STdev";
        output.colNames[2] = "gene Length (exons only)";
        for(int x=0; x<samples.rowNames.length;++x){
            double AVGtot = 0.0;
            double SDtot = 0.0;
            double nSamples = 0.0;
            for(int y=0; y<samples.colNames.length;++y){
                AVGtot+=samples.value[x][y];
                SDtot+=samples.value[x][y]*samples.value[x][y];
                ++nSamples;
            }
            double avgExp = AVGtot/nSamples;
            double stDev = Math.sqrt(SDtot/nSamples - (avgExp*avgExp));
            output.value[x][0] = avgExp;
            output.value[x][1] = stDev;
            if(geneSizes.get(output.rowNames[x])==null){
                output.value[x][2] = 0;
                System.out.println("RowName  = "+output.rowNames[x]);
                System.out.println("Size = "+geneSizes.get(output.rowNames[x]));
            } else { 
                output.value[x][2] = geneSizes.get(output.rowNames[x]);
            }
        }
        output.write(outputFolder+"AVGnSTDEV.txt");
    }

    /**
     * Scans every gene in the size map, in the table's own key order, and keeps those with minSize
     * <= size < maxSize. Each call opens and overwrites both bucket files.
     */
    private static void writeSizes(Hashtable<String, Double> geneSizes,
            int minSize, int maxSize, String outputFolder, MyFile samples, Hashtable<String, String> geneValues){
        Enumeration<String> keys = geneSizes.keys();
        // Files are named by the upper bound, e.g. 1000.txt and values_1000.txt for sizes from 100
        // up to 1000.
        String outputFileName = outputFolder + maxSize+".txt";
        String valueFileName = outputFolder+"values_" + maxSize+".txt";
        try{
            BufferedWriter writer = new BufferedWriter(new FileWriter(new File(outputFileName)));
            BufferedWriter sampleWriter = new BufferedWriter(new FileWriter(new File(valueFileName)));
            while(keys.hasMoreElements()){
                String key = keys.nextElement();
                Double number = geneSizes.get(key);
                if(number < maxSize && number >= minSize){
                    String line = key+"\t"+number+"\n";
                    writer.write(line);
                    // The full sample line read earlier is copied unchanged for each gene in the
                    // bucket.
                    // Genes missing from the sample matrix have no line to copy.
                    String valueLine = geneValues.get(key);
                    if(valueLine != null){
                        sampleWriter.write(valueLine+"\n");
                    }
                }
            }
            writer.close();
            System.out.println("File written to:"+outputFileName);
            sampleWriter.close();
            System.out.println("File written to:"+valueFileName);
        } catch( IOException e){
            e.printStackTrace();
        }
    }
   
}

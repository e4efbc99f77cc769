/*
 * Turns each identifier-mapping export in a fixed folder into one lookup file per column, mapping
 * each value of that column to its row name. It then merges the RefSeq lookups into one nucleotide
 * file and one protein file. combineRefSeq finds its inputs by listing the folder again, so it
 * only sees files that main has already written. The static toWhich is built into the output file
 * names and headers.
 */
package website;

import solletro.MyFile;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

public class BiomartConvert {
    static String folderName = "K:/Data/Mouse/transcriptsAmbi10Percc_mutualRank/meta/IDconversion/";
    static String toWhich = "ToEnsembl";
    
    public static void main(String []args){
        File folder = new File(folderName);
        String[] files = folder.list();
        for(int f=0; f<files.length; ++f){
            String fileName = folderName+files[f];
            // Only paths containing "mart_export" are read, so the lookup files written here are
            // skipped on later passes.
            if(!fileName.contains("mart_export"))continue;
            System.out.println(fileName);
            MyFile convert = new MyFile(fileName, false, true,false,0,0);
            // Data column y is labelled by colNames[y+1], with colNames[0] naming the row-name
            // column, so the loop stops one short to keep y+1 in range.
            for(int y=0;y<convert.colNames.length-1;++y){
                System.out.println(y+" convert.rowNames.length= "+convert.rowNames.length);
                Hashtable<String,String> oneToAnother = new Hashtable<String,String>();
                for(int x=0; x<convert.rowNames.length;++x){ 
                    if(x<10)System.out.println(convert.str[x][y]+" "+convert.rowNames[x]);
                    if(convert.str[x][y]!=null && !convert.str[x][y].equals("")){
                        // Null and empty cells are dropped. If a value appears in several rows,
                        // the last row's name wins.
                        oneToAnother.put(convert.str[x][y], convert.rowNames[x]);
                    }
                }
                MyFile output = new MyFile(oneToAnother.size()+1, 1, false);
                Enumeration<String> keys = oneToAnother.keys();
                output.rowNames[0] = convert.colNames[y+1];
                System.out.println(y+" convert.colNames[y+1]h= "+convert.colNames[y+1]);
                // Row 0 is a header that holds the source column name as its row name and the
                // row-name column's name as its value. The mappings fill rows 1 to size.
                output.str[0][0] = convert.colNames[0];
                int index =1;
                while(keys.hasMoreElements()){
                    String key  = keys.nextElement();
                    output.rowNames[index]= key;
                    output.str[index][0] = oneToAnother.get(key);
                    ++index;
                }
                String outputName = getName(folderName, convert.colNames[y+1]);
                output.write(outputName);

            }

        }
        
        MyFile output= combineRefSeq(false);
        output.write(folderName+"RefSeq"+toWhich+".txt");
        
        output= combineRefSeq(true);
        output.write(folderName+"RefProt"+toWhich+".txt");
    }

    //combine all refSeq files into one
    private static MyFile combineRefSeq(boolean protein) {
        File folder = new File(folderName);
        String[] files = folder.list();
        Hashtable<String,String> oneToAnother = new Hashtable<String,String>();
        for(int f=0; f<files.length; ++f){
            String fileName = folderName+files[f];
            if(!fileName.contains("RefSeq"))continue;
            if(protein && !fileName.contains("Protein"))continue;
            if(!protein && fileName.contains("Protein"))continue;
                
            MyFile refSeq = new MyFile(fileName, false, true,false,0,0);
            for(int x=0; x<refSeq.rowNames.length;++x) oneToAnother.put(refSeq.rowNames[x], refSeq.str[x][0]);
        }
        MyFile output = new MyFile(oneToAnother.size()+1, 1, false);
        Enumeration<String> keys = oneToAnother.keys();
        output.rowNames[0] = "RefSeq";
        output.str[0][0] = toWhich;
        int index =1;
        while(keys.hasMoreElements()){
            String key  = keys.nextElement();
            output.rowNames[index]= key;
            output.str[index][0] = oneToAnother.get(key);
            ++index;
        }
        return output;
    }

    /**
     * Picks the output name by the first pattern the column name contains; the "[" in the RefSeq
     * patterns keeps plain and predicted names apart. For example, "Ensembl Gene ID" with toWhich
     * "ToEnsembl" gives baseName+"EnsemblToEnsembl.txt". Unmatched names use the column name
     * itself.
     */
    private static String getName(String baseName, String colName){
        String outputName = baseName;
        if(colName.contains("Ensembl Gene ID")){
            outputName +="Ensembl"+toWhich+".txt";
        } else if(colName.contains("WikiGene Name")){
            outputName +="GeneSymbol"+toWhich+".txt";
        } else if(colName.contains("miRBase ID")){
            outputName +="miRBase"+toWhich+".txt";
        } else if (colName.contains("UCSC ID")){
            outputName +="UCSC"+toWhich+".txt";
        } else if(colName.contains("Unigene ID")){
            outputName +="Unigene"+toWhich+".txt";
        }else if(colName.contains("VEGA gene ID")){
            outputName +="VEGA"+toWhich+".txt";    
        } else if(colName.contains("RefSeq ncRNA [")){
            outputName +="RefSeq_ncRNA.txt";
        } else if(colName.contains("RefSeq ncRNA predicted [")){
            outputName +="RefSeq_ncRNA_predicted.txt";
        } else if(colName.contains("RefSeq mRNA predicted [")){
            outputName +="RefSeq_mRNA_predicted.txt";
        }  else if(colName.contains("RefSeq mRNA [")){
            outputName +="RefSeq_mRNA.txt";
        } else if(colName.contains("Entrez")&& toWhich.contains("Ensembl")){
            outputName +="Entrez"+toWhich+".txt";
        }
        else {
            outputName +=colName+".txt";
        }
        return outputName;
    }
}

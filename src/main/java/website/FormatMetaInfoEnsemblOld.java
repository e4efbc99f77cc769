/*
 * Reformats a tab-separated gene table by splitting its sixth column, of the form "text
 * [Source:type;accession]", into separate description, type and accession columns written after
 * the first five columns. The header line is dropped, and so is any row with fewer than six fields
 * or a sixth field under two characters.
 */
package website;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FormatMetaInfoEnsemblOld{
    final static String fileName = "L:/MicroArraySolleTroMaps/Yeast/meta/mart_export (33).txt";
    final static String outputName = "L:/MicroArraySolleTroMaps/Yeast/meta/AllMeta.txt";

    public static void main(String []args){
        try{
            BufferedReader reader = new BufferedReader(new FileReader(new File(fileName)));
            BufferedWriter writer = new BufferedWriter(new FileWriter(new File(outputName)));
            String line = reader.readLine();
            String writeLine = null;
            while((line=reader.readLine())!= null){
                String[] eles = line.split("\t");
                if(eles.length>5 && eles[5].length()>=2){
                    // For "kinase [Source:DB;Acc:A1]" this gives description "kinase", type "DB"
                    // and accession "Acc:A1". Each kept field must contain " [Source:" with a ";"
                    // after it, since both splits index their second part.
                    String[] split1 = eles[5].split( " \\[Source:");
                    String description = split1[0];
                    String[] split2 = split1[1].split( ";");
                    String type = split2[0];
                    String accession = split2[1].split( "]")[0];
                    writeLine = eles[0]+"\t"+eles[1]+"\t"+eles[2]+"\t"+eles[3]+"\t"
                            +eles[4]+"\t"+description+"\t"+type+"\t"+accession+"\n";
                    writer.write(writeLine);
                }
            }
            reader.close();
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch(IOException e){
            e.printStackTrace();
        }      
        System.out.println("File written to: "+outputName);
    }
    
}

/*
 * Gives each gene row of the first .txt file in a folder a three-character code and writes
 * code-to-name and name-to-code index files. It then concatenates the codes of every .txt file's
 * rows into one string in topX/all.txt. A startPositions file records, for each .txt file, the
 * offset in that string where its codes begin. Codes come from the static counter valN, so each
 * call to threeLetterValue hands out a new code.
 */
package website;

import solletro.MyFile;
import solletro.Timer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;

public class CreateIndexTable {
    static int valN=0; /// 126^3 = 2 000 376
    
    public static void main(String []args){
        String drive = "K";
        String folderName = drive+":/Data/Mouse/genesAmbi10Perc_mutualRank/";
        String folderTopXName = folderName+"topX/";
        String writeName = folderName+"meta/TolmarToEnsembl.txt";
        String writeName2 = folderName+"meta/EnsemblToTolmar.txt";
        // With arguments, the folder is derived from args[4], so at least five are needed.
        // "K:/d/combinedExpressionMouse.txt" becomes "K:/d/Mouse/_mutualRank/" and then
        // "K:/d/Mouse_mutualRank/".
        if(args.length>1){
            drive = args[0];
            folderName = (args[4].replace("combinedExpression","").replace(".txt","/")+"_mutualRank/").replace("/_mutualRank/", "_mutualRank/");
            folderTopXName = folderName+"topX/";
            writeName = folderName+"meta/TolmarToEnsembl.txt";
            writeName2 = folderName+"meta/EnsemblToTolmar.txt";
        }
        
        Timer timer = new Timer();
        File files = new File(folderName);
        String[] fileNames= files.list();
        try{
            // The meta folder must exist before the index writers open files inside it.
            File metaFolder = new File(folderName+"meta");
            if (!metaFolder.exists()) {
                metaFolder.mkdir();
                System.out.println("Folder created: " + metaFolder.getName());
            }
            BufferedWriter writer = new BufferedWriter(new FileWriter(writeName));
            BufferedWriter writer2 = new BufferedWriter(new FileWriter(writeName2));
            
            //read indeces from one file
            int first = 0;
            while (!fileNames[first].contains(".txt")) first++;
            String fileName = folderName+fileNames[first];
            MyFile gene = new MyFile(fileName);
             Hashtable<String,String> EnsToSip = new Hashtable<String,String>();
             for(int x=0; x<gene.rowNames.length; ++x){
                    String val = threeLetterValue();
                    writer.write(val+"\t"+gene.rowNames[x]+"\n");
                    writer2.write(gene.rowNames[x]+"\t"+val+"\n");
                    EnsToSip.put(gene.rowNames[x], val);
                }
            
            System.out.println("Index files created");
            File topXfolder = new File(folderTopXName);
            if (!topXfolder.exists()) {
                topXfolder.mkdir();
            }
 
            writer.close();
            writer2.close();

            BufferedWriter topXWriter = new BufferedWriter(new FileWriter(folderTopXName+"all.txt"));
            BufferedWriter positionWriter = new BufferedWriter(new FileWriter(folderName+"meta/"+"startPositions.txt"));
            Hashtable<String,String>  entRef = new Hashtable<String,String> ();
            double position=0.;
            System.out.println(" length = "+fileNames.length);
            for(int f=0; f<fileNames.length; ++f){
                if(!fileNames[f].contains(".txt"))continue;
                // The file's name without ".txt" must be a row name in the index; otherwise the
                // literal "null" is written as its code.
                positionWriter.write(EnsToSip.get(fileNames[f].replace(".txt", ""))+"\t"+position+"\n");               
                System.out.println("file = "+f+"/"+fileNames.length);

                    String FN = folderName+fileNames[f];
                    MyFile geneFile= new MyFile(FN);
                    // Every row name in every file must be in the index. Each code is three
                    // characters, so position grows by 3 per row: a first file of 500 rows puts
                    // the next file's start at 1500.0.
                    for(int x=0; x<geneFile.rowNames.length; ++x){
                        String toWrite = EnsToSip.get(geneFile.rowNames[x]);
                        topXWriter.write(toWrite);
                        position+=toWrite.length();
                    }
            }
                    
            topXWriter.close();
            positionWriter.close();
        
        } catch(Exception E){System.out.println(E);E.printStackTrace();}
        System.out.println("file written to: "+writeName);
        System.out.println("file written to: "+writeName2);
        
        timer.print();System.out.println("DONE!");
    
    }
    
 // returns the next three-character code, skipping codes that contain forbidden characters
 private static String threeLetterValue() {
        char[] output = new char[3];
        do{
            output[0] = (char) ( (valN/(126*126))%126 );
            output[1] = (char) ( (valN/(126))%126 );
            output[2] = (char) ( (valN)%126 );
            ++valN;
        }while(isforbidden(output[0]) || isforbidden(output[1]) || isforbidden(output[2]));
        String out = new String(output);
        return out;
 }

 
 private static boolean isforbidden(char c) {
     return (c=='\n' || c=='\r' || c == '\\' || c == '\t' || c=='/' || c=='\0');
    }

}

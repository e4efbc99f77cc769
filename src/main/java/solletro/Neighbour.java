/*
 * Counts how many times each distance occurs, keeping microRNA distances in a separate table from
 * all others. add1 picks the table, and add1ToHash increments the count.
 */
package solletro;

import java.util.Hashtable;

public class Neighbour
{
    Hashtable<Double,Integer> counter;
    Hashtable<Double,Integer> microRNAcounter;
    public Neighbour()
    {
        counter= new Hashtable<Double,Integer>();
        microRNAcounter= new Hashtable<Double,Integer>();
    }
    public void add1(double distance,boolean isMicroRNA)
    {
            if (isMicroRNA==true)
            {
                 add1ToHash(microRNAcounter,distance);
            }
            else
            {
               add1ToHash(counter,distance);
            }
      
    }
    /**
     * Keys compare as Double values, so distances must match exactly to share a count. A first
     * occurrence stores 1.
     */
    public void add1ToHash(Hashtable<Double,Integer> hash,double distance)
    {
        int n;
        if (hash.get(distance) == null) 
        { 
            n=1;
            hash.put(distance,n);
        }
        else
        {
            n=hash.get(distance);
            n++;
            hash.put(distance,n);
        }  
    }
}

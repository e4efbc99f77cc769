/*
 * Holds a start and end coordinate and a chromosome name, set once by the constructor.
 */
package solletro;

public class GeneLoc
{
	Double start;
	Double end;
	String chrom;
	GeneLoc(Double start, Double end, String chrom)
	{
		this.start = start;
		this.end = end;
		this.chrom = chrom;
	}
}

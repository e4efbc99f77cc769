package Peter;

/**
 * One genomic interval. RegionExonOverlap stores one per exon, with number set to its exon number
 * (1 for the first exon of the row).
 */
public class Gene {
	String name;
	double start;
	double end;
	int strand;
	int number;
	String chrom;
	

	Gene(){}
	
	Gene(String name, double start, double end, int strand, String chrom, int number)
	{
		this.name = name;
		this.start = start;
		this.end = end;
		this.strand = strand;
		this.chrom = chrom;
		this.number = number;
	}
}

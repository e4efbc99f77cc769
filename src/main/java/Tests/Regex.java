/*
 * Tests whether a fixed HTML-tagged abstract string matches a regular expression and prints a
 * marker line when it does.
 */
package Tests;

public class Regex {
	public static void main(String[] args) {

		// The pieces are joined with no newline characters, which matters because '.' in the
		// pattern does not match line terminators by default.
		String description = "<span>Abstract: </span><strong><STUDY_DESCRIPTION>"
				+ "The human embryonic stem cells (hESCs) are a unique model system for investigating the mechanisms of human development due to their ability to replicate indefinitely while retaining the capacity to differentiate into a host of functionally distinct cell types. In addition, these cells could be potentially used as therapeutic agents in regenerative medicine. Differentiation of hESCs involves selective activation or silencing of genes, a process controlled in part by the epigenetic state of the cell. In order to gain a better understanding of the epigenetic mechanisms regulating differentiation of hESCs, and produce general reference epigenome maps of the human cells, we propose to establish an Epigenome Center in San Diego. Our center will be focused on both undifferentiated hESC and four hESC-derived early embryonic cell lineages including extraembryonic endoderm, trophoblast, mesendoderm (a common precursor to mesodermal and endodermal lineages), and mesenchymal cells (a specific mesoderm derivative). We have developed and validated high throughput technologies for mapping the state of DNA methylation and chromatin modifications throughout the genome, and will use these methods to generate high-resolution maps of the reference epigenomes. Specifically, we will grow and differentiate hESCs into multiple lineages, and map DNA methylation sites using a newly developed technology that combines bisulfite conversion and whole genome shotgun sequencing. We will also determine the histone modification status in the genome by performing both ChlP-chip and ChlP-Seq analysis. We will develop advanced statistical and algorithmic solutions to facilitate high-throughput sequencing data analysis, and establish an informatics pipeline for collecting, storage, and distribution of epigenome maps. Finally, we will perform integrated data analysis to identify new epigenetic patterns in the genome that could provide insights in mechanisms of epigenetic regulation."
				+ "</strong>";

		// String.matches must match the whole string: it needs the prefix "<span>Abstract:", then
		// any text, then '"', 'T' or 'N' directly before a '>', then any text. "</span>" fails
		// because 'n' is lowercase, but "<STUDY_DESCRIPTION>" ends in "N>", so this string matches
		// and the marker is printed.
		if (description.matches("<span>Abstract:.*[\"TN]>.*")) {
			System.out.println("blaat");
		}

	}
}

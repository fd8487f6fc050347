package at.ixdavan.genome.biojava.seq.fasta;

import at.ixdavan.genome.biojava.db.DatabaseDefinitionInterface;

/**
 * Fasta parser of a repository database: the accession is group 1 of the database's parsing rule
 * "accession" (a regular expression found in the header line, '>' included), by default the
 * header up to the first whitespace.
 */
public class GenericDatabaseFastaParser extends GenericFastaParser
{
	public GenericDatabaseFastaParser(DatabaseDefinitionInterface database)
	{
		// The header is always the whole line after '>', whatever the database defines.
		super(">(.*)", getAccessionRule(database));
	}

	private static String getAccessionRule(DatabaseDefinitionInterface database)
	{
		String rule = database.getAllParsingRules().get("accession");
		// The rule is applied with find(), so it need not cover the whole line.
		return rule == null ? ">(\\S+)" : rule;
	}
}

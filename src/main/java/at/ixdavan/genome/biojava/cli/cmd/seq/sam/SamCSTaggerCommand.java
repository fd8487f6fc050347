/*
 * Tags each record of a SAM file locally with CS and CQ attributes taken from SOLiD csfasta and
 * quality fasta files, and writes the result to a new file. Each fasta input is read through an
 * on-disk index, which is built next to the file when it is absent. The SAM records are then
 * streamed one by one: the read name is cut to its store key, the matching entries are looked up
 * and attached, and the record is written. Paired mode keeps two pairs of stores and picks one
 * pair per record by its second-of-pair flag.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.sam;

import at.ixdavan.genome.biojava.cli.pipeline.AbstractPipelineCommand;
import at.ixdavan.genome.biojava.exception.ParsingException;
import at.ixdavan.genome.biojava.io.IndexedStore;
import at.ixdavan.genome.biojava.seq.BioSequenceParserInterface;
import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.fasta.parser.CSFastaSequenceParser;
import at.ixdavan.genome.util.QualityStringUtil;

import java.io.File;

import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMFileWriter;
import net.sf.samtools.SAMFileWriterFactory;
import net.sf.samtools.SAMRecord;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class SamCSTaggerCommand extends AbstractPipelineCommand
{
  public static final String CMD_NAME="seqsamCStagger";
  
  public static final String OPTL_CS_FASTA="cs-fasta-input";
  public static final String OPTS_CS_FASTA="cs";
  
  public static final String OPTL_QUAL_FASTA="qual-fasta-input";
  public static final String OPTS_QUAL_FASTA="qual";
  
  public static final String OPTL_PAIRED="paired-end";
  public static final String OPTS_PAIRED="pe";
  
  public static final String OPTL_CS_FASTA2="cs-fasta-input-p2";
  public static final String OPTS_CS_FASTA2="csp2";
  
  public static final String OPTL_QUAL_FASTA2="qual-fasta-input-p2";
  public static final String OPTS_QUAL_FASTA2="qualp2";
  
  public static final String OPTL_SAM_INPUT="sam-input";
  public static final String OPTS_SAM_INPUT="sam";
  
  public static final String OPTL_SAM_OUTPUT="sam-output";
  public static final String OPTS_SAM_OUTPUT="o";
  
  public SamCSTaggerCommand()
  {
    super(false);
  }
  
  @Override
  public String getCommandName()
  {
    return CMD_NAME;
  }
  
  @Override
  protected Options getCommandSpecificOptionsImplementation()
  {
    Options opts=new Options();
    
    Option opt=new Option(OPTS_CS_FASTA,OPTL_CS_FASTA, true, "SOLiD csfasta input file");
    opt.setRequired(true);
    opts.addOption(opt);
    
    opt=new Option(OPTS_QUAL_FASTA,OPTL_QUAL_FASTA, true, "SOLiD quality fasta input file");
    opt.setRequired(true);
    opts.addOption(opt);
    
    // Selects the paired path in executeCommandImplementation and makes checkParameters require
    // both second-pair files.
    opt=new Option(OPTS_PAIRED,OPTL_PAIRED, false, "If given paired end SOLiD data is processed");
    opts.addOption(opt);
    
    opt=new Option(OPTS_CS_FASTA2,OPTL_CS_FASTA2, true, "SOLiD csfasta input file of 2nd pair");
    opts.addOption(opt);
    
    opt=new Option(OPTS_QUAL_FASTA2,OPTL_QUAL_FASTA2, true, "SOLiD quality fasta input file of 2nd pair");
    opts.addOption(opt);
    
    opt=new Option(OPTS_SAM_INPUT,OPTL_SAM_INPUT, true, "SAM input file to be tagged with CS and CQ tags");
    opt.setRequired(true);
    opts.addOption(opt);
    
    opt=new Option(OPTS_SAM_OUTPUT,OPTL_SAM_OUTPUT, true, "resulting SAM file");
    opt.setRequired(true);
    opts.addOption(opt);
    
    return opts;
  }

  /**
   * Nothing is prepared before execution; returning null signals success.
   */
  @Override
  protected String initializeCommandImplementation(CommandLine command, Options parameters)
  {
    return null;
  }

  @Override
  protected String executeCommandImplementation(CommandLine command, Options parameters)
  {
    // The paired flag alone decides the path; second-pair files given without it are never read.
    if(command.hasOption(OPTS_PAIRED))
      return executePE(command,parameters);
    
    return executeSE(command,parameters);
  }

  private String executePE(CommandLine command, Options parameters)
  {
    File samInputFile=getParameterFile(command, OPTS_SAM_INPUT);
    File cs1File=getParameterFile(command, OPTS_CS_FASTA);
    File qual1File=getParameterFile(command, OPTS_QUAL_FASTA);
    File cs2File=getParameterFile(command, OPTS_CS_FASTA2);
    File qual2File=getParameterFile(command, OPTS_QUAL_FASTA2);
    
    try
    {
      // All four stores are created or reused and opened before the first SAM record is read, so
      // building a missing index happens up front.
      IndexedStore<FastaSequence> cs1Index=createIndex(cs1File, new CSFastaSequenceParser());
      IndexedStore<FastaSequence> qual1Index=createIndex(qual1File, new CSFastaSequenceParser());
      IndexedStore<FastaSequence> cs2Index=createIndex(cs2File, new CSFastaSequenceParser());
      IndexedStore<FastaSequence> qual2Index=createIndex(qual2File, new CSFastaSequenceParser());
      
      // SILENT stringency stops the reader from reporting or failing on validation problems in the
      // input records.
      SAMFileReader inputSam=new SAMFileReader(samInputFile);
      inputSam.setValidationStringency(SAMFileReader.ValidationStringency.SILENT);
      
      // Despite the option text describing a SAM file, the writer produces BAM. The false argument
      // tells it the records are not presorted, so it sorts them into the header's sort order.
      SAMFileWriter outputSamWriter=(new SAMFileWriterFactory()).makeBAMWriter(inputSam.getFileHeader(), false, getSamOutputFile(command));
      
      // Each record is changed in place and handed to the writer right after tagging, so records
      // are processed in the order the reader returns them.
      for(SAMRecord samRecord:inputSam)
      {
        tag(samRecord,cs1Index,qual1Index,cs2Index,qual2Index);
        outputSamWriter.addAlignment(samRecord);
      }
      
      inputSam.close();
      outputSamWriter.close();
      cs1Index.close();
      qual1Index.close();
      cs2Index.close();
      qual2Index.close();
    }
    catch (ParsingException e)
    {
      // A ParsingException, for example from createIndex on a null file, is returned as the error
      // message; null below means success.
      return e.getMessage();
    }
    
    return null;
  }

  private String executeSE(CommandLine command, Options parameters)
  {
    File samInputFile=getParameterFile(command, OPTS_SAM_INPUT);
    File csFile=getParameterFile(command, OPTS_CS_FASTA);
    File qualFile=getParameterFile(command, OPTS_QUAL_FASTA);
    
    try
    {
      // Same flow as executePE but with one store pair; every record is tagged from these two
      // stores, whatever its pair flags.
      IndexedStore<FastaSequence> csIndex=createIndex(csFile, new CSFastaSequenceParser());
      IndexedStore<FastaSequence> qualindex=createIndex(qualFile, new CSFastaSequenceParser());
      
      SAMFileReader inputSam=new SAMFileReader(samInputFile);
      inputSam.setValidationStringency(SAMFileReader.ValidationStringency.SILENT);
      
      SAMFileWriter outputSamWriter=(new SAMFileWriterFactory()).makeBAMWriter(inputSam.getFileHeader(), false, getSamOutputFile(command));
      
      for(SAMRecord samRecord:inputSam)
      {
        tag(samRecord,csIndex,qualindex);
        outputSamWriter.addAlignment(samRecord);
      }
      
      inputSam.close();
      outputSamWriter.close();
      csIndex.close();
      qualindex.close();
    }
    catch (ParsingException e)
    {
      return e.getMessage();
    }
    
    return null;
  }

  /**
   * Builds or reuses the index for one fasta file and returns it opened. For /data/r.csfasta the
   * index path is /data/r.csfasta.idx; if a store already exists there it is only opened, without
   * being compared to the source. A null file throws ParsingException before any path is built.
   */
  private IndexedStore<FastaSequence> createIndex(File fileToIndex, BioSequenceParserInterface<FastaSequence> parser) throws ParsingException
  {
    if(fileToIndex==null)
      throw new ParsingException("Input file for index is null");
    
    String sourcePath=fileToIndex.getAbsolutePath();
    
    String indexPath=sourcePath+".idx";
    
    IndexedStore<FastaSequence> store=new IndexedStore<FastaSequence>(indexPath, parser);

    if (!store.exists())
    {
      System.out.println("Creating Index for: " + sourcePath + " at: " + indexPath);

      store.createIndex(sourcePath, false);
    }
    
    // The store is opened whether it was just created or already existed, so callers always
    // receive an open store that they must close.
    store.open();
    
    return store;
  }

  /**
   * Looks up the read's csfasta and quality entries in either the first or the second pair of
   * stores. It sets CS to the csfasta sequence text and CQ to the converted quality text.
   */
  private void tag(SAMRecord record, IndexedStore<FastaSequence> cs1Index, IndexedStore<FastaSequence> qual1Index, IndexedStore<FastaSequence> cs2Index, IndexedStore<FastaSequence> qual2Index)
  {
    String storeIndex=record.getReadName();
    
    // the store key is the read name without the prefix up to the first colon
    int idx=storeIndex.indexOf(":");
    // For the read name "L1:12_345_678", idx is 2 and the key becomes "12_345_678"; only the first
    // colon counts, and a name with no colon is used whole.
    if(idx>-1)
      storeIndex=storeIndex.substring(idx+1);
    
    FastaSequence csEntry=null;
    FastaSequence qualEntry=null;
    // Records flagged as second of pair read from the second-pair stores; all others read from the
    // first pair.
    if(record.getSecondOfPairFlag())
    {
      csEntry=cs2Index.getParsedEntry(storeIndex);
      qualEntry=qual2Index.getParsedEntry(storeIndex);
    }
    else
    {
      csEntry=cs1Index.getParsedEntry(storeIndex);
      qualEntry=qual1Index.getParsedEntry(storeIndex);
    }
    
    record.setAttribute("CS", csEntry.getSequence());
    // CS takes the csfasta text unchanged, while the quality entry's text goes through
    // QualityStringUtil before it is stored as CQ.
    record.setAttribute("CQ", QualityStringUtil.fromNumberStringToPhredString(qualEntry.getSequence()));
  }

  /**
   * Single-end form of the tagging above, with the same key derivation and tags but one store pair
   * for every record.
   */
  private void tag(SAMRecord record, IndexedStore<FastaSequence> csIndex, IndexedStore<FastaSequence> qualIndex)
  {
    String storeIndex=record.getReadName();
    
    // the store key is the read name without the prefix up to the first colon
    int idx=storeIndex.indexOf(":");
    if(idx>-1)
      storeIndex=storeIndex.substring(idx+1);
    
    FastaSequence csEntry=csIndex.getParsedEntry(storeIndex);
    FastaSequence qualEntry=qualIndex.getParsedEntry(storeIndex);
    
    record.setAttribute("CS", csEntry.getSequence());
    record.setAttribute("CQ", QualityStringUtil.fromNumberStringToPhredString(qualEntry.getSequence()));
  }
  
  /**
   * Prefixes the output name with the value of an "outputdirectory" option when that option is
   * present. For directory out and name r.bam this gives out/r.bam on Unix; without the option the
   * name is resolved against the working directory.
   */
  private File getSamOutputFile(CommandLine command)
  {
    String outputDir="";
    if(command.hasOption("outputdirectory"))
      outputDir=command.getOptionValue("outputdirectory")+File.separator;
    
    return new File(outputDir+command.getOptionValue(OPTS_SAM_OUTPUT));
  }
  
  /**
   * Checks run in a fixed order and the first error found is returned; null means every check
   * passed.
   */
  @Override
  public String checkParameters(CommandLine command)
  {
    String error=null;
    
    error=checkFileValidityOfFileParameter(command, OPTS_CS_FASTA);
    if(error!=null)
      return error;
    
    error=checkFileValidityOfFileParameter(command, OPTS_QUAL_FASTA);
    if(error!=null)
      return error;
    
    // In paired mode each second-pair option must first be present and is then checked for file
    // validity like the first-pair files.
    if(command.hasOption(OPTS_PAIRED))
    {
      if(!command.hasOption(OPTS_CS_FASTA2))
        return "2nd input csfasta file is required for paired end data";
      
      error=checkFileValidityOfFileParameter(command, OPTS_CS_FASTA2);
      if(error!=null)
        return error;
      
      if(!command.hasOption(OPTS_QUAL_FASTA2))
        return "2nd input quality fasta file is required for paired end data";
      
      error=checkFileValidityOfFileParameter(command, OPTS_QUAL_FASTA2);
      if(error!=null)
        return error;
    }
    
    error=checkFileValidityOfFileParameter(command, OPTS_SAM_INPUT);
    if(error!=null)
      return error;
    
    File outputFile=getSamOutputFile(command);
    // Only an output path that resolves to an existing directory is rejected; a file that does not
    // exist yet is accepted.
    if(outputFile==null || outputFile.isDirectory())
      return "Invalid outputfile "+command.getOptionValue(OPTS_SAM_OUTPUT)+" specified";
    
    return null;
  }

}

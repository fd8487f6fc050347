/*
 * Turns an integer task code into a new ClusterJob whose job type is the string the cluster client
 * works with. Callers pass one of the public constants to getInstance. A switch picks the type
 * string, and for one task it also fills a parameter map. The map is then attached with
 * setParameters. Codes with no case, and jobs whose parameters cannot be set, both come back as
 * null, so callers must check the result before submitting.
 */
package at.ixdavan.genome.biojava.cli.pipeline.cluster;

import at.ixdavan.genome.biojava.cli.cmd.seq.filter.SamFilterCSCommand;
import at.ixdavan.genome.clusterclient.ClusterJob;
import at.ixdavan.genome.clusterclient.ClusterJobInterface;
import at.ixdavan.genome.clusterclient.exception.ClusterJobException;

import java.util.HashMap;

public class PipelineJobFactory {

  /**
   * The task codes below are not contiguous, and several ranges are left open. Only values that
   * match a case in getInstance produce a job.
   */
  public static final int RUN_BLAT = 0;

  public static final int GREENGENES_BLAT = 1;

  public static final int PIPELINE_SPLIT = 2;
  
  public static final int PIPELINE_UNIQ = 3;
  
  public static final int COMBINE_BLAT_GREENGENES = 4;
  
  public static final int MOTHUR_UNIQ = 20;
  
  public static final int MOTHUR_ALIGNMENT = 42;
  
  public static final int MOTHUR_DISTANCE = 52;
  
  public static final int MOTHUR_CLUSTERING = 60;
  
  public static final int MOTHUR_DEREPLICATE = 70;
  
  public static final int MOTHUR_RAREFACTION = 80;
  
  public static final int MUSCLE_ALIGNMENT = 41;
  
  public static final int DNADIST_DISTANCE = 50;
  
  public static final int RDP_TAGSORTING = 100;
 
  public static final int RDP_TRIMMING = 101;
  
  public static final int RDP_CHECKORIENTATION = 102;
  
  public static final int RDP_INFERNAL_ALIGNER = 103;
  
  public static final int RDP_STKWRAP2UNWRAP = 104;
  
  public static final int RDP_COMPLETELINKAGE_CLUSTERING = 105;
  
  public static final int RDP_DEREPLICATE = 106;
  
  public static final int RDP_CLASSIFICATION = 107;
  
  public static final int RDP_RAREFACTION_CALCULATION = 108;
  
  public static final int RDP_MERGE_SAMPLES = 109;
  
  public static final int RDP_SUMMARY = 110;
  
  public static final int RDP_UNIQUEING = 111;
  
  public static final int JGAST_CLASSIFICATION = 200;
  
  public static final int FASTQ_STATISTICS_PARSE = 300;
  
  public static final int FASTQ_STATISTICS_REPORT = 301;
  
  public static final int FASTQ_STATISTICS_QV = 302;
  
  public static final int FASTQ_CONVERTER = 303;
  
  public static final int FASTQ_FILTER = 304;
  
  public static final int FASTQ_TRIMMER = 305;
  
  public static final int BWA_INDEX = 310;
  
  public static final int BWA_ALN = 311;
  
  public static final int BWA_SAMSE = 312;
  
  public static final int BWA_SAMPE = 313;
  
  public static final int SAM_STATISTIC = 314;
  
  public static final int SAM_FILTER = 315;
  
  public static final int SAM_VC = 316;
  
  public static final int SAM_TAGGER = 317;
  
  public static final int SORT_SAM = 320;
  
  public static final int MARK_DUPL = 321;
  
  public static final int MERGE_SAM = 322;
  
  public static final int VAL_SAM = 323;
  
  public static final int COLL_ALN_MET = 324;
  
  public static final int COLL_IS_MET = 325;
  
  public static final int RECAL_QS = 340;
  
  public static final int MUL_REAL = 341;
  
  public static final int DIP_CALLER = 342;
  
  public static final int SNP_CALLER = 343;
  
  public static final int SNP_FILTER = 344;
  
  public static final int UCLUST_CLUSTERING = 400;
  
  public static final int UCLUST_TOMOTHURFORMAT = 401;
  
  public static final int PCA = 900;
  
  public static final int LIST_JOB_FILES = 1000;

  public ClusterJobInterface getInstance(int job_task) {
    // Shorthand for the two-argument form with a null second argument. It gives the same job and
    // parameters as calling that form directly.
    return getInstance(job_task, null);
  }

  public ClusterJobInterface getInstance(int job_task, Object object) {
    ClusterJobInterface new_job = null;
    // A fresh map for each call. It stays empty for every task except GREENGENES_BLAT, but it is
    // still handed to every job that gets created.
    HashMap<String, String> parameters = new HashMap<String, String>();

    // The type string does not always match the constant name. For example, MOTHUR_DEREPLICATE
    // yields "MOTHUREXTRACT", SAM_TAGGER yields "CS_TAGGER", and MUL_REAL yields "MLR". Change the
    // string here, not the constant, if the cluster side expects a different type.
    switch (job_task) {
      case RUN_BLAT:
        new_job = createJob("BLATWRAPPER");
        break;

      // Uses the same job type as RUN_BLAT. The only difference between the two tasks is this
      // preset parameter set: a fixed target FASTA path, identity and dots of 100, blast8 output
      // and an rna query type.
      case GREENGENES_BLAT:
        new_job = createJob("BLATWRAPPER");
        parameters
            .put(
                "target",
                "/netapp/BioInfo/MicroBiom/databases/greengenes/14-Nov-2008-current_prokMSA_unaligned/current_prokMSA_unaligned.fasta");
        parameters.put("minIdentity", "100");
        parameters.put("dots", "100");
        parameters.put("outputformat", "blast8");
        parameters.put("querytype", "rna");
        // HashMap accepts null values, so "fastMap" is present as a key with no value rather than
        // being absent.
        parameters.put("fastMap", null);
        break;

      case PIPELINE_SPLIT:
        new_job = createJob("MICROBIOMPIPELINE-SPLIT");
        break;
        
        
      case PIPELINE_UNIQ:
          new_job = createJob("MICROBIOMPIPELINE-UNIQ");
          break;
      case COMBINE_BLAT_GREENGENES:
          new_job = createJob("MICROBIOMPIPELINE-BLASTGREENGENES");
          break;
          
      case MOTHUR_UNIQ:
          new_job = createJob("MOTHURUNIQ");
          break;
          
      case MUSCLE_ALIGNMENT:
          new_job = createJob("MUSCLE");
          break;
          
      case MOTHUR_ALIGNMENT:
          new_job = createJob("MOTHURALIGN");
          break;
          
      case DNADIST_DISTANCE:
          new_job = createJob("DNADIST");
          break;
          
      case MOTHUR_DISTANCE:
          new_job = createJob("MOTHURDIST");
          break;
          
      case MOTHUR_CLUSTERING:
          new_job = createJob("MOTHURCLUSTERING");
          break;
          
      case MOTHUR_DEREPLICATE:
          new_job = createJob("MOTHUREXTRACT");
          break;
          
      case MOTHUR_RAREFACTION:
          new_job = createJob("MOTHURRAREFACTION");
          break;
          
      case RDP_TAGSORTING:
          new_job = createJob("RDP_TAGSORTING");
          break;
          
      case RDP_TRIMMING:
          new_job = createJob("RDP_TRIMMING");
          break;
          
      case RDP_CHECKORIENTATION:
          new_job = createJob("RDP_CHECKORIENTATION");
          break;
          
      case RDP_INFERNAL_ALIGNER:
          new_job = createJob("INFERNAL");
          break;
          
      case RDP_STKWRAP2UNWRAP:
          new_job = createJob("RDP_STKWRAP2UNWRAP");
          break;

      case RDP_COMPLETELINKAGE_CLUSTERING:
          new_job = createJob("RDP_COMPLETELINKAGE_CLUSTERING");
          break;
          
      case RDP_DEREPLICATE:
          new_job = createJob("RDP_DEREPLICATE");
          break;
          
      case RDP_CLASSIFICATION:
          new_job = createJob("RDP_CLASSIFICATION");
          break;
          
      case RDP_RAREFACTION_CALCULATION:
          new_job = createJob("RDP_RAREFACTION_CALCULATION");
          break;
          
      case RDP_MERGE_SAMPLES:
          new_job = createJob("RDP_MERGE_SAMPLES");
          break;
          
      case RDP_SUMMARY:
          new_job = createJob("RDP_SUMMARY");
          break;
          
      case RDP_UNIQUEING:
          new_job = createJob("RDP_UNIQUEING");
          break;
          
      case JGAST_CLASSIFICATION:
          new_job = createJob("JGASTCLASSIFICATION");
          break;  
          
      case FASTQ_STATISTICS_PARSE:
          new_job = createJob("FASTQ_STATISTICS_PARSE");
          break;  
          
      case FASTQ_STATISTICS_REPORT:
          new_job = createJob("FASTQ_STATISTICS_REPORT");
          break;
          
      case FASTQ_STATISTICS_QV:
          new_job = createJob("FASTQ_STATISTICS_QV");
          break;
          
      case FASTQ_CONVERTER:
          new_job = createJob("FASTQ_CONVERTER");
          break;
          
      case FASTQ_FILTER:
          new_job = createJob("APPLY_FASTQ_FILTER");
          break;
          
      case FASTQ_TRIMMER:
          new_job = createJob("FASTQ_TRIMMER");
          break;
          
      case BWA_INDEX:
          new_job = createJob("BWA_INDEX");
          break;
          
      case BWA_ALN:
          new_job = createJob("BWA_ALN");
          break;
          
      case BWA_SAMSE:
          new_job = createJob("BWA_SAMSE");
          break;
          
      case BWA_SAMPE:
          new_job = createJob("BWA_SAMPE");
          break;
          
      case SAM_STATISTIC:
          new_job = createJob("SAM_STATISTIC");
          break;
          
      case SAM_FILTER:
          // The type string is taken from the command class's own constant, so the job type and
          // the command name cannot drift apart.
          new_job = createJob(SamFilterCSCommand.CMD_NAME);
          break;
                    
      case SAM_VC:
          new_job = createJob("SAM_VC");
          break;
          
      case SAM_TAGGER:
          new_job = createJob("CS_TAGGER");
          break;
          
      case SORT_SAM:
          new_job = createJob("SORT_SAM");
          break;

      case MARK_DUPL:
          new_job = createJob("MARK_DUPL");
          break;
          
      case VAL_SAM:
          new_job = createJob("VAL_SAM");
          break;
          
      case MERGE_SAM:
          new_job = createJob("MERGE_SAM");
          break;
          
      case COLL_ALN_MET:
          new_job = createJob("ALN_SUM_METRICS");
          break;
          
      case COLL_IS_MET:
          new_job = createJob("INSERT_SIZE_METRICS");
          break;
          
      case RECAL_QS:
          new_job = createJob("RECAL_QS");
          break;
          
      case MUL_REAL:
          new_job = createJob("MLR");
          break;
          
      case DIP_CALLER:
          new_job = createJob("DIP_CALLER");
          break;
          
      case SNP_CALLER:
          new_job = createJob("SNP_CALLER");
          break;
          
      case SNP_FILTER:
          new_job = createJob("SNP_FILTER");
          break;
          
      case UCLUST_CLUSTERING:
          new_job = createJob("UCLUST");
          break;
          
      case UCLUST_TOMOTHURFORMAT:
          new_job = createJob("UCLUST_TOMOTHURFORMAT");
          break;
          
      case PCA:
          new_job = createJob("PCA");
          break;
          
      case LIST_JOB_FILES:
          new_job = createJob("LIST_JOBFILES");
          break;
          
    }

    // A code that matched no case leaves new_job null. In that case setParameters is skipped and
    // null is returned directly.
    if (new_job != null) {
      try {
        new_job.setParameters(parameters);
      }
      catch (ClusterJobException e) {
        // A parameter failure is only printed. The caller gets the same null as for an unknown
        // task code and cannot tell the two apart.
        e.printStackTrace();
        return null;
      }
    }

    return new_job;
  }

  /**
   * Every job starts as a bare ClusterJob with only its type set. Ids and parameters are added by
   * the caller or by getInstance afterwards.
   */
  private ClusterJobInterface createJob(String type) {
    ClusterJob job = new ClusterJob();
    job.setJobType(type);

    return job;
  }
}

package at.ixdavan.genome.biojava.util;

import at.ixdavan.genome.biojava.cli.pipeline.cluster.PipelineJobFactory;
import at.ixdavan.genome.clusterclient.ClusterClientFactory;
import at.ixdavan.genome.clusterclient.ClusterJob;
import at.ixdavan.genome.clusterclient.ClusterJobInterface;
import at.ixdavan.genome.clusterclient.ExtendedClusterClientInterface;
import at.ixdavan.genome.clusterclient.exception.ClusterJobException;
import at.ixdavan.genome.clusterclient.exception.ClusterServiceException;
import at.ixdavan.genome.clusterservice.servicedefinition.parametervalues.FileParameterValue;
import at.ixdavan.genome.clusterservice.servicedefinition.parametervalues.ParameterValueInterface;
import at.ixdavan.genome.clusterservice.servicedefinition.parametervalues.StringParameterValue;
import at.ixdavan.genome.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;

public class ClusterClientHelper {
	
	/**
	 * Separates the three columns of the job file; persist writes it and read splits on it, so a
	 * job id, type or key containing a tab produces a row that read skips.
	 */
	public static final String FIELD_DELIMITER = "\t";

	/**
	 * lists the remote-cluster files of a given cluster job
	 * 
	 * @param clusterclient
	 * @param job
	 * @return
	 * @throws ClusterServiceException 
	 * @throws ClusterJobException 
	 */
	public static List<String> getJobFiles(
			ExtendedClusterClientInterface clusterclient, ClusterJobInterface job
			) throws ClusterServiceException, ClusterJobException {
		// Same as the three-argument form with a null pattern.
		return getJobFiles(clusterclient,job,null);
	}
		

	/**
	 * The job's id is passed to the listing job as the "jobid" parameter, and the list comes from
	 * readDataHandlerContent applied to the "outputfile" result with pattern_string_. If the
	 * service returns no such handler, an empty list is returned.
	 */
	public static List<String> getJobFiles(
			ExtendedClusterClientInterface clusterclient, ClusterJobInterface job, String pattern_string_
			) throws ClusterServiceException, ClusterJobException {
		
		// A null job or job id is rejected with ClusterServiceException before anything is
		// submitted.
		if(job!=null && job.getJobId()!=null){
			List<String> return_list = new ArrayList<String>();
			ClusterJobInterface ls_job = (new PipelineJobFactory()).getInstance(PipelineJobFactory.LIST_JOB_FILES);
			HashMap<String,ParameterValueInterface> parameter = new HashMap<String, ParameterValueInterface>();
			parameter.put("jobid", new StringParameterValue(job.getJobId()));
			ls_job.setParameters(parameter);
			clusterclient.submit(ls_job);
			// Polls every 100 ms with no timeout; an interrupt ends the wait with an error.
			while(!clusterclient.isJobDone(ls_job)){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new ClusterServiceException("Waiting for the listing job was interrupted", e);
				}
			}
			DataHandler dh = clusterclient.getJobResultDataHandlerByName(ls_job, "outputfile");
			if(dh!=null){
				try {
					return_list = FileUtils.readDataHandlerContent(dh, pattern_string_);
				} catch (IOException e) {
					e.printStackTrace();
					// A read failure is printed and rethrown as ClusterServiceException; the
					// finally block below still runs.
					throw new ClusterServiceException("Error while Reading inputfile");
				} finally {
					// The listing job and the local copy of its output are deleted whether or not
					// reading succeeded, but only when an output handler came back.
					at.ixdavan.genome.cluster.utils.FileUtils.deleteLocalPersistentDataHandler(dh);
					if(clusterclient!=null
							&& ls_job!=null){
						try {
							clusterclient.deleteJob(ls_job);
						} catch (ClusterServiceException e) {
							// A failed delete is only printed, so it neither hides a read error
							// nor replaces the returned list.
							e.printStackTrace();
						}
					}
				}
			}
			
			return return_list;
			
		}
		else throw new ClusterServiceException("Input Job is not valid");
	}
	
	/**
	 * persists all jobs and keys to a file. 
	 * format is TAB delimited 
	 * <cluster-job-id>\t<cluster-job-type>\t<filesystem-key>
	 * 
	 * @param jobs_map
	 * @param persistence_file
	 * @throws ClusterJobException
	 */
	public static void persistSubmittedJobsMap(Map<String, ClusterJobInterface> jobs_map, File persistence_file) throws ClusterJobException{
		// A null or empty map writes nothing and returns, so the file argument is only checked
		// when there is something to write.
		if(jobs_map!=null && jobs_map.size()>0){
			if(persistence_file==null) throw new ClusterJobException("Cluster Jobs can not be persisted: invalid file specified (null)");
			// Opened in append mode: each call adds rows after any written before, and the
			// resource block closes the stream even when a write fails.
			try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(persistence_file,true))) {
				
				for(Map.Entry<String,ClusterJobInterface> job_entry: jobs_map.entrySet()){
					ClusterJobInterface current_job = job_entry.getValue();
					String id = current_job.getJobId();
					String type = current_job.getJobType();
					// Each row is id, type and map key joined by tabs, e.g. id "17", type "T" and
					// key "k1" give "17\tT\tk1\n"; a null id or type is written as the text
					// "null", and the bytes use the platform default charset.
					os.write(new StringBuilder(String.valueOf(id))
								.append(FIELD_DELIMITER)
								.append(type)
								.append(FIELD_DELIMITER)
								.append(job_entry.getKey())
								.append("\n").toString().getBytes());
				}
				os.flush();
			} catch (IOException e) {
				throw new ClusterJobException("Cluster Jobs can not be persisted: error during writing",e);
			}
		}
		
	}

	/**
	 * Wraps the path in a File; a null path throws NullPointerException from the File constructor
	 * rather than the ClusterJobException of the File overload.
	 */
	public static void persistSubmittedJobsMap(Map<String, ClusterJobInterface> jobs_map, String file_path) throws ClusterJobException{
		File persistence_file = new File(file_path);
		persistSubmittedJobsMap(jobs_map, persistence_file);
	}

	/**
	 * reads the previously persisted job map
	 * format is TAB delimited 
	 * <cluster-job-id>\t<cluster-job-type>\t<filesystem-key>
	 * @param persistence_file
	 * @return
	 * @throws ClusterJobException
	 */
	public static Map<String, ClusterJobInterface> readSubmittedJobsMap(File persistence_file) throws ClusterJobException{
		
		Map<String, ClusterJobInterface> jobs_map = new HashMap<String, ClusterJobInterface>();
		// The file must exist, be a regular file and be readable; otherwise the exception names
		// it, printing "null" for a null argument.
		if(persistence_file!=null
				&& persistence_file.exists()
				&& persistence_file.isFile()
				&& persistence_file.canRead()){
			try (BufferedReader is = new BufferedReader(new InputStreamReader(new FileInputStream(persistence_file)))) {
				String line = null;
				while((line = is.readLine())!=null){
					// Lines are trimmed and then split on tabs; any line not giving exactly three
					// fields is skipped silently, and a key that appears on several lines, as
					// appending can produce, keeps the job from its last line.
					String[] job_array = line.trim().split(FIELD_DELIMITER);
					if(job_array!=null && job_array.length==3){
						// Only id and type are restored, so the rebuilt jobs carry no other state
						// of the jobs that were written.
						ClusterJob job = new ClusterJob();
						job.setJobId(job_array[0]);
						job.setJobType(job_array[1]);
						jobs_map.put(job_array[2],job);
					}
				}
				return jobs_map;
			} catch (IOException e) {
				throw new ClusterJobException("Error while reading persisted job file",e);
			}
		}
		else throw new ClusterJobException("Cluster Jobs can not be read: invalid file specified ("
													+ persistence_file + ")");
	}

	public static Map<String, ClusterJobInterface> readSubmittedJobsMap(String file_path) throws ClusterJobException{
		File persistence_file = new File(file_path);
		return readSubmittedJobsMap(persistence_file);
	}
	
	public static void cleanupJobsFromFile(ExtendedClusterClientInterface clusterclient,File file) throws ClusterJobException, ClusterServiceException{
		Map<String, ClusterJobInterface> jobs_map = readSubmittedJobsMap(file);
		// An unreadable file throws from readSubmittedJobsMap, and an empty map makes no call to
		// the client; the file itself is not changed.
		if(jobs_map!=null && !jobs_map.isEmpty()) clusterclient.deleteMultipleJobs(jobs_map.values());
	}

	public static void cleanupJobsFromFile(ExtendedClusterClientInterface clusterclient,String file_path) throws ClusterJobException, ClusterServiceException{
		File persistence_file = new File(file_path);
		cleanupJobsFromFile(clusterclient,persistence_file);
	}



	/**
	 * Looked up through the thread's context class loader when getClusterClient is given no file
	 * path.
	 */
	private static String default_cluster_properties_file = "clusterservice-client.properties";

	
	/**
	 * creates a cluster client from "clusterservice-client.properties" found on the classpath
	 */
	public static ExtendedClusterClientInterface getClusterClient() throws ClusterServiceException{
		return getClusterClient(null);
	}
	
	/**
	 * creates a cluster client from the given properties file, or from
	 * "clusterservice-client.properties" on the classpath if none is given
	 */
	public static ExtendedClusterClientInterface getClusterClient(String cluster_properties_file) throws ClusterServiceException{
		InputStream is = null;

		Properties props = new Properties();

		URL clusterurl = null;
		String username = null;
		String password = null;
		
		try {
			// An explicit path is opened directly, so a missing file fails with
			// FileNotFoundException, which ends up as ClusterServiceException; only with no path
			// is the classpath consulted.
			if(cluster_properties_file!=null){
				File propsfile = new File(cluster_properties_file);
				is  = new FileInputStream(propsfile);
			}
			else {
				URL config_url = Thread.currentThread().getContextClassLoader().getResource(default_cluster_properties_file);
				if(config_url!=null) is = config_url.openStream();
			}
			if(is!=null){
					props.load(is);
					is.close();
					// Reads the keys url, user and password; a malformed url value raises
					// MalformedURLException, which is an IOException, and so also ends as
					// ClusterServiceException. An absent user or password stays null and is passed
					// on as such.
					clusterurl = new URL(props.getProperty("url"));
					username = props.getProperty("user");
					password= props.getProperty("password");
			}
			else throw new ClusterServiceException("Error: finding cluster service property file");
		} catch (IOException e) {

			e.printStackTrace();
			throw new ClusterServiceException("Error: reading cluster service property file failed",e);
		}

		return new ClusterClientFactory().getExtendedInstance(username, password, clusterurl);
	}
	public static String JCLUSTER_SERVICE_URL_DELIMITER = "/";
	public static String JCLUSTER_SERVICE_URL_INPUT_FILE_TYPE = "input";
	public static String JCLUSTER_SERVICE_URL_OUTPUT_FILE_TYPE = "output";
	public static String JCLUSTER_SERVICE_URL_RESULT_FILE_TYPE = "result";

	public static String JCLUSTER_SERVICE_PREFIX = "jcls:" + JCLUSTER_SERVICE_URL_DELIMITER + JCLUSTER_SERVICE_URL_DELIMITER;
	

	public static String createClusterInputFileURLByName(String name, ClusterJobInterface job) throws ClusterJobException{
		return createClusterFileURLByName(name,JCLUSTER_SERVICE_URL_INPUT_FILE_TYPE, job);
	}
	public static String createClusterOutputFileURLByName(String name, ClusterJobInterface job) throws ClusterJobException{
		return createClusterFileURLByName(name,JCLUSTER_SERVICE_URL_OUTPUT_FILE_TYPE, job);
	}
	public static String createClusterResultFileURLByName(String name, ClusterJobInterface job) throws ClusterJobException{
		return createClusterFileURLByName(name,JCLUSTER_SERVICE_URL_RESULT_FILE_TYPE, job);
	}
	
	private static String createClusterFileURLByName(String name, String filetype, ClusterJobInterface job) throws ClusterJobException{
		if(job!=null 
				&& job.getJobId()!=null){
			
			if(filetype!=null 
					&& (JCLUSTER_SERVICE_URL_INPUT_FILE_TYPE.equals(filetype)
							|| JCLUSTER_SERVICE_URL_OUTPUT_FILE_TYPE.equals(filetype)
							|| JCLUSTER_SERVICE_URL_RESULT_FILE_TYPE.equals(filetype))){
				return new StringBuilder(JCLUSTER_SERVICE_PREFIX)
				.append(job.getJobId())
				.append(JCLUSTER_SERVICE_URL_DELIMITER)
				.append(job.getJobType())
				.append(JCLUSTER_SERVICE_URL_DELIMITER)
				.append(filetype)
				.append(JCLUSTER_SERVICE_URL_DELIMITER)
				.append(name)
				.toString();
			}
			
			else throw new ClusterJobException("createClusterFileURLByName invalid type [input|output|result]");
		}
		else throw new ClusterJobException("createClusterFileURLByName not possible because of invalid job");
	}
	
	/**
	 * url format: jcls://jobid/jobtype/filetype/filename
	 */
	private static int url_job_id_position = 2;
	private static int url_job_type_position = 3;
	private static int url_file_type_position = 4;
	private static int url_file_name_position = 5;

	/**
	 * Only id and type are taken from the URL; the file type and name are not checked here.
	 */
	public static ClusterJobInterface parseClusterJobFromURL(String url) throws ClusterJobException{
		if(url==null) throw new ClusterJobException("Parsing of Job failed");
		String[] split_array = url.split(JCLUSTER_SERVICE_URL_DELIMITER);
		if(split_array!=null
				&& split_array.length==6){
			ClusterJob job = new ClusterJob();
			job.setJobId(split_array[url_job_id_position]);
			job.setJobType(split_array[url_job_type_position]);
			return job;
		}
		else throw new ClusterJobException("Invalid URL (" + url + "), it can not be parsed");
	}
	
	/**
	 * Unlike building, the file type is matched ignoring case, and output and result map to the
	 * same handler code 6; the job id and file name come from indexes 2 and 5.
	 */
	public static ParameterValueInterface parseJobParameterFile(String url) throws ClusterJobException{
		if(url==null) throw new ClusterJobException("Parsing of Job failed");
		String[] split_array = url.split(JCLUSTER_SERVICE_URL_DELIMITER);
		if(split_array!=null
				&& split_array.length==6){
			String type = split_array[url_file_type_position];
			ParameterValueInterface file_value = null;
			// 5: input data handler, 6: output data handler
			if(JCLUSTER_SERVICE_URL_INPUT_FILE_TYPE.equalsIgnoreCase(type)){
				file_value = new FileParameterValue(
							split_array[url_job_id_position],
							split_array[url_file_name_position],
							5);
			}
			else if(
					JCLUSTER_SERVICE_URL_OUTPUT_FILE_TYPE.equalsIgnoreCase(type)
					|| JCLUSTER_SERVICE_URL_RESULT_FILE_TYPE.equalsIgnoreCase(type)
					){
				
				file_value = new FileParameterValue(
						split_array[url_job_id_position],
						split_array[url_file_name_position],
						6);
			}
			else throw new ClusterJobException("createClusterFileURLByName invalid type [input|output|result]");
			return file_value;
		}
		else throw new ClusterJobException("Invalid URL (" + url + "), it can not be parsed");
	}
	


}

/*
 * Lays out one output directory per step, named "Step" plus the step id, under a root directory.
 * It records a finished step as a DONE.status file in that directory. The constructors and every
 * step-path method create missing directories, parents included, as a side effect.
 */
package at.ixdavan.genome.biojava.cli.pipeline;

import java.io.File;
import java.io.IOException;

public class PipelinePathUtil
{
	private String root_path_ = null;

	public PipelinePathUtil(String pipeline_root_path)
	{
		root_path_ = pipeline_root_path;

		createDirectoryIfNotExisting(root_path_);
	}

	public PipelinePathUtil(File pipeline_root_path)
	{
		root_path_ = pipeline_root_path.getAbsolutePath();

		createDirectoryIfNotExisting(root_path_);
	}

	public String createCurrentJobFilename(int step_id)
	{
		return createStepSpecificOutputDirectory(step_id) + File.separator + "cluster_jobs"; //$NON-NLS-1$
	}

	public String createStepSpecificOutputDirectory(int step_id)
	{
		// For example, root /data/run and step 3 give /data/run/Step3 on Unix.
		String step_output_dir = root_path_ + File.separator + "Step" + step_id; //$NON-NLS-1$

		createDirectoryIfNotExisting(step_output_dir);

		return step_output_dir;
	}

	private boolean createDirectoryIfNotExisting(String directory_path)
	{
		if (directory_path != null)
		{
			File output_directory_file = new File(directory_path);

			if (output_directory_file != null)
			{
				if (!output_directory_file.exists())
				{
					output_directory_file.mkdirs();
				}

				// A failed mkdirs shows only as a false result here.
				return output_directory_file.exists();
			}
		}

		return false;
	}

	public String getRootPath()
	{
		return root_path_;
	}

	/**
	 * Unlike the constructors, this does not create the directory; mkdirs creates it later, along
	 * with the first step directory requested.
	 */
	public void setRootPath(String root_path_)
	{
		this.root_path_ = root_path_;
	}

	public void markStepAsCompleted(int step_id)
	{
		File done = new File(createStepSpecificOutputDirectory(step_id) + File.separator + "DONE.status"); //$NON-NLS-1$
		try {
			// An existing marker is left as it is, so marking a step twice does no harm; an
			// IOException is only printed.
			done.createNewFile();
		}catch(IOException e ) {
			e.printStackTrace();
		}
	}
	
	public boolean isStepCompleted(int step_id) {
		// Even this query creates the step directory if it is missing.
		File done = new File(createStepSpecificOutputDirectory(step_id) + File.separator + "DONE.status"); //$NON-NLS-1$
		
		if (done != null && done.exists()) {
			return true;
		}
		
		return false;
	}
}

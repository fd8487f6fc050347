/*
 * Holds only an empty constructor and a main returning zero.
 */
package at.ixdavan.genome.biojava.db.repository;

public class Test
{

	public Test()
	{
	}
	
	public static int main(String[] args)
	{
		return 0;
	}

}

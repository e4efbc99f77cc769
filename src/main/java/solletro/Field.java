/*
 * Pairs a numeric value, default 0.0, with a name, default null; print writes both to standard
 * output on two lines.
 */
package solletro;

public class Field
{
	public double value = 0.0;
	public String name = null;

	public Field()
	{
	}

	Field(double value)
	{
		this.value = value;
	}

	Field(String name)
	{
		this.name = name;
	}

	public Field(double value, String name)
	{
		this.value = value;
		this.name = name;
	}

	public void print()
	{
		System.out.println("value = " + value);
		System.out.println("name = " + name);
	}

}

package Tests;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import solletro.Fixture;

public class SamAndTableToolsTest {

	@After
	public void cleanUp() {
		Fixture.clean("F:", "E:", "H:", "J:");
	}

	@Test
	public void copyTest() {
		Fixture.put("J:/Test/test1.txt", "id\ta\tb", "g1\t1\t2", "g2\t3\t4");
		Fixture.put("J:/Test/test2.txt", "id\tc\td\te", "g2\t30\t40\t50", "g1\t10\t20\t99");
		CopyTest.main(new String[0]);
		assertEquals("id\ta\tb\tc\td\ng1\t1.0\t2.0\t10.0\t20.0\ng2\t3.0\t4.0\t30.0\t40.0\n",
				Fixture.get("J:/Test/testOutput.txt"));
	}
}

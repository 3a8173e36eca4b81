/*
 * Checks that TestBase.SetField writes private fields declared on the object's own class and on
 * its superclass, and throws NoSuchFieldException for an unknown name.
 */
package Common.Testing;

import static org.junit.Assert.*;

import org.junit.Test;

public class TestBaseTest extends TestBase {

	private static class Parent {
		private int __ParentValue;
	}

	private static class Child extends Parent {
		private String __ChildValue;
	}

	@Test
	public void SetFieldSetsOwnAndSuperclassFields() throws Exception {
		Child child = new Child();
		SetField(child, "__ChildValue", "set");
		// __ParentValue is declared only on Parent, so the field lookup must also search the
		// superclass.
		SetField(child, "__ParentValue", 7);

		assertEquals("set", child.__ChildValue);
		assertEquals(7, ((Parent) child).__ParentValue);
		try {
			SetField(child, "__Missing", 1);
			fail();
		} catch (NoSuchFieldException ex) {
		}
	}
}

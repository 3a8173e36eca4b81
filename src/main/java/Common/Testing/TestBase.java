/*
 * Lets test subclasses write non-public fields through reflection. It caches each looked-up Field
 * by runtime class and field name, so repeated writes skip the lookup.
 */
package Common.Testing;

import Common.TypeWithFieldName;

import com.google.common.base.Preconditions;

import java.lang.reflect.Field;
import java.util.HashMap;

public class TestBase {
	private HashMap<TypeWithFieldName, Field> __TypeWithFieldNameToFieldMap;
	
	public TestBase() {
		__TypeWithFieldNameToFieldMap = new HashMap<TypeWithFieldName, Field>();	
	}
	
	protected void SetField(final Object parent, final String fieldName, final Object fieldValue) throws SecurityException, NoSuchFieldException, IllegalAccessException {
		Preconditions.checkNotNull(parent);
		Preconditions.checkArgument(fieldName != null && !fieldName.isEmpty());
			
		final Class objectType = parent.getClass();
		Field field = null;
			
		final TypeWithFieldName typeWithField = new TypeWithFieldName(objectType, fieldName);
		field = __TypeWithFieldNameToFieldMap.get(typeWithField);
		if (field == null)
		{
			try {
				field = objectType.getDeclaredField(fieldName);
			}
			catch (NoSuchFieldException e) {
				// Falls back only to the direct superclass; a field declared further up still
				// throws NoSuchFieldException.
				field = objectType.getSuperclass().getDeclaredField(fieldName);
			}
			// Makes private and protected fields writable once, before the Field is cached.
			field.setAccessible(true);
			__TypeWithFieldNameToFieldMap.put(typeWithField, field);
		}
		// Giving a primitive field null or a mismatched type throws IllegalArgumentException.
		field.set(parent, fieldValue);
	}
}

/*
 * For every nested class of R and each of its public fields, compares the field's int with the id
 * the packed resources give that type and name in the app package; the message names the type and
 * field that differ.
 */
package com.lorsatec.android.foxnhnds;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * R.java is the project's own: aapt must give every resource the id it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void everyIdOfRIsTheOneThePackedResourcesGive() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				String name = type.getSimpleName() + "/" + field.getName();
				// getIdentifier returns 0 for a name it does not know, so a field with no packed
				// resource fails too.
				assertEquals(name, field.getInt(null), resources.getIdentifier(field.getName(), type.getSimpleName(), "com.lorsatec.android.foxnhnds"));
			}
		}
	}
}

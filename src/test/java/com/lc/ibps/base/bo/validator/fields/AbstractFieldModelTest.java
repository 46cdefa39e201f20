/*
 * Checks that setOption on the "table" field model from FieldUtils parses its text into the option
 * JSON object, and that text which is not JSON throws JSONException.
 */
package com.lc.ibps.base.bo.validator.fields;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lc.ibps.base.bo.validator.utils.FieldUtils;

import net.sf.json.JSONException;

import org.junit.jupiter.api.Test;

class AbstractFieldModelTest {
	@Test
	void setOptionKeepsTheOptionsAsJson() {
		AbstractFieldModel model = (AbstractFieldModel) FieldUtils.getFieldMode("table");
		model.setOption("{required:true,columns:[{name:'a'}]}");
		assertEquals("a", model.option.getJSONArray("columns").getJSONObject(0).getString("name"));
		assertThrows(JSONException.class, () -> model.setOption("not json"));
	}
}

/*
 * Checks the step validators and DateValidation on fixed inputs; each assertion stands alone, and
 * no state is shared between them.
 */
package com.dravivia.idowner.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravivia.idowner.model.DateValidation;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The rules of the text, number, alphanumeric, SSN and date-of-birth steps. */
public class ValidatorsTest {

    @Test
    public void genericTextPatterns() {
        // Builds 121 digits, a length that both the text and the number validators must reject
        // even though every character is allowed on its own.
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 121; i++) {
            tooLong.append('1');
        }
        Validator.StringValidator text = new Validator.TextValidator();
        Validator.StringValidator alpha = new Validator.AlphaNumberValidator();
        Validator.StringValidator number = new Validator.NumberValidator();
        assertTrue(text.validate("a b-c"));
        // Two letters are rejected, so the text rule also has a minimum length.
        assertFalse(text.validate("ab"));
        assertFalse(text.validate(tooLong.toString()));
        assertTrue(alpha.validate("ab12"));
        // The space that the text rule accepted is refused by the alphanumeric rule.
        assertFalse(alpha.validate("ab 12"));
        assertTrue(number.validate("123"));
        assertFalse(number.validate("12a4"));
        assertFalse(number.validate(tooLong.toString()));
    }

    @Test
    public void ssnRules() {
        Validator.StringValidator ssn = new Validator.SSNValidator();
        assertTrue(ssn.validate("123-45-6789"));
        assertTrue("contrived test value", ssn.validate("000000001"));
        // The rejected inputs are eight digits, a trailing letter, leading groups of 666 or 000,
        // zero middle groups in plain and dashed form, a zero last group, and three further fixed
        // numbers.
        for (String bad : new String[]{"12345678", "12345678a", "666123456", "000123456", "123004567", "123-00-4567",
                "123450000", "078051120", "078-05-1120", "333333333", "987654321"}) {
            assertFalse(bad, ssn.validate(bad));
        }
    }

    @Test
    public void dateParsing() throws Exception {
        // Dots are accepted as separators, and the parsed result formats back in month-day-year
        // order with a padded month.
        Date date = DateValidation.parseDate("4.15.1980");
        assertEquals("04-15-1980", new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH).format(date));
        // An impossible day or month, a two-digit year and a spelled-out month each give null
        // rather than throwing.
        for (String bad : new String[]{"2/30/1990", "13/1/1990", "1/1/90", "April 1 1990"}) {
            assertNull(bad, DateValidation.parseDate(bad));
        }
        // A parsed date far in the future does not count as before now.
        assertFalse(DateValidation.isDateBeforeNow(DateValidation.parseDate("1/1/2999")));
    }
}

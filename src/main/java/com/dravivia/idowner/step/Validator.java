/*
 * Checks user-entered strings against regular expressions built per field kind: free text, letters
 * and digits, digits only, email, and a three-two-four digit SSN. TextValidator turns its min/max
 * bounds into a pattern through getPattern, and most subclasses override only getPattern, so the
 * shared validate runs String.matches against the subclass pattern. SSNValidator adds a second
 * stage: after the format match it strips separators, accepts the digits if they are in a set of
 * special values, and otherwise runs them through a set of rejection rules.
 */
package com.dravivia.idowner.step;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Validator
{
    /**
     * Upper bound used by the no-argument constructors; together with DEFAULT_MIN_CHARACTERS it
     * yields the pattern ^.{3,120}$.
     */
    public static final int DEFAULT_MAX_CHARACTERS = 120;
    public static final int PASSWORD_MIN_LENGTH_REGISTER = 8;
    public static final int PASSWORD_MIN_LENGTH_SIGNIN = 6;
    /**
     * Nine digits, the total of the 3+2+4 digit groups in SSNValidator's pattern once separators
     * are removed.
     */
    public static final int SSN_LENGTH = 9;

    static final int DEFAULT_MIN_CHARACTERS = 3;

    /**
     * Single-method contract shared by every validator here; a value passes when validate returns
     * true.
     */
    interface StringValidator
    {
        boolean validate(String value);
    }

    static class TextValidator implements StringValidator
    {
        int minCharacters;
        int maxCharacters;

        /**
         * Built on every call from the current bounds, so a change to minCharacters or
         * maxCharacters takes effect on the next validate. Locale.US keeps the bounds formatted as
         * ASCII digits inside the regex.
         */
        String getPattern()
        {
            // Example: bounds 3 and 120 give ^.{3,120}$. The '.' does not match line terminators,
            // so any value that contains a newline fails.
            return String.format(Locale.US, "^.{%1$d,%2$d}$",
                    minCharacters, maxCharacters);
        }

        TextValidator()
        {
            this(DEFAULT_MIN_CHARACTERS, DEFAULT_MAX_CHARACTERS);
        }

        TextValidator(int minCharacters, int maxCharacters)
        {
            this.minCharacters = minCharacters;
            this.maxCharacters = maxCharacters;
        }


        @Override
        public boolean validate(String value)
        {
            // String.matches requires the whole value to match. A null value throws
            // NullPointerException rather than returning false.
            return value.matches(getPattern());
        }
    }

    static class AlphaNumberValidator extends TextValidator
    {
        @Override
        String getPattern()
        {
            // Only ASCII letters and digits are allowed. With the default bounds, 'abc1' passes,
            // 'ab c' fails on the space, and 'ab' fails on length.
            return String.format(Locale.US, "^[a-zA-Z0-9]{%1$d,%2$d}$",
                    minCharacters, maxCharacters);
        }

        AlphaNumberValidator()
        {
            super();
        }

        AlphaNumberValidator(int minCharacters, int maxCharacters)
        {
            super(minCharacters, maxCharacters);
        }
    }

    static class NumberValidator extends TextValidator
    {
        @Override
        String getPattern()
        {
            // Digits only, so signs, spaces and decimal points fail. With bounds 5,5, '01234'
            // passes and '1234' does not.
            return String.format(Locale.US, "^[0-9]{%1$d,%2$d}$",
                    minCharacters, maxCharacters);
        }

        NumberValidator()
        {
            super();
        }

        NumberValidator(int minCharacters, int maxCharacters)
        {
            super(minCharacters, maxCharacters);
        }
    }

    public static class EmailValidator extends TextValidator
    {
        @Override
        String getPattern()
        {
            return "^(?=.{6,255}$).*@.*\\..*$";
        }
    }

    public static class SSNValidator extends TextValidator
    {
        /**
         * The digits count as an accepted special case if they are in contrivedList, in the range
         * 000111111 to 000111119, or in the range 000111120 to 000111139.
         */
        private static boolean isSSNAContrivedValue(String ssnString)
        {
            return contrivedList.contains(ssnString) ||
                    ssnString.matches("^(00011111[1-9])$") ||
                    ssnString.matches("^(0001111[2-3][0-9])$");
        }

        private static boolean isSSNValid(String ssnString)
        {
            // Only reject some well-known bad SSNs and trivially-identifiable bad SSNs.
            if (ssnString.equals("333333333")) return false; // Contrived.
            if (ssnString.startsWith("98765432")) return false; // Contrived.

            // An exact match on the nine stripped digits.
            if (exceptionList.contains(ssnString)) return false;
            // Prefix rules: 666123456 and 000123456 both fail.
            if (ssnString.startsWith("666") || ssnString.startsWith("000")) return false;
            // This runs on digits that are already stripped, so it rejects any value whose fourth
            // and fifth digits are 00, for example 123004567.
            if (ssnString.matches("^(\\d{3}[-.]?00[-.]?\\d{4})$")) return false;
            if (ssnString.endsWith("0000")) return false;

            return true;
        }

        @Override
        public boolean validate(String value)
        {
            // The format is checked first: three, two and four digits, where each gap may be '-',
            // '.' or nothing, and the two gaps may differ, as in 123-45.6789.
            if (!value.matches(getPattern())) return false;
            String digits = value.replaceAll("[-.]", "");
            // A special value is accepted outright and skips isSSNValid. For example, 000-11-1115
            // strips to 000111115, falls in the first range, and passes even though isSSNValid
            // would reject its 000 prefix.
            return isSSNAContrivedValue(digits) ? true : isSSNValid(digits);
        }

        SSNValidator()
        {
            super(SSN_LENGTH, SSN_LENGTH);
        }

        @Override
        String getPattern()
        {
            return "^(\\d{3}[-.]?\\d{2}[-.]?\\d{4})$";
        }

        private static final List<String> contrivedList = Arrays.asList
        (
            "000000001",
            "123456789",
            "111111111",
            "000000000",
            "1234567891",
            "000000123",
            "000000009",
            "100000002",
            "000000002",
            "000000099",
            "000555555",
            "000000014",
            "000111140",
            "000111141",
            "000111142"
        );

        private static final List<String> exceptionList = Arrays.asList
        (
            "002281852",
            "042103580",
            "062360749",
            "078051120",
            "095073645",
            "128036045",
            "135016629",
            "141186941",
            "165167999",
            "165187999",
            "165207999",
            "165227999",
            "165247999",
            "189092294",
            "212097694",
            "212099999",
            "306302348",
            "308125070",
            "468288779",
            "549241889"
        );

    }
}

/*
 * Formats BigDecimal and Date values as text and parses text back into them. Most methods accept
 * null and return null or a caller-supplied default instead of throwing, and the parse methods
 * absorb parse failures the same way.
 */
package util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ValueFormatter {

	public static String toPlainStringOrNull(BigDecimal value) {
		if (value == null) {
			return null;
		}
		
		// toPlainString never uses exponent notation, unlike the toString used in
		// toStringOrDefault.
		return value.toPlainString();
	}
	
	public static String toStringOrDefault(BigDecimal value, String defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		
		return value.toString();
	}

	public static String formatMoney(BigDecimal value) {
		return formatMoneyOrDefault(value, null);
	}

	public static String formatMoneyOrDefault(BigDecimal value, String defaultValue) {
		if (value != null) {
			// Rounds half up to two places first, so 2.345 becomes 2.35; the formatter uses the
			// default locale's decimal separator and no grouping, so 1234.5 prints as 1234.50.
			BigDecimal scaledValue = value.setScale(2, BigDecimal.ROUND_HALF_UP);
			
			DecimalFormat formatter = new DecimalFormat();
			formatter.setMaximumFractionDigits(2);
			formatter.setMinimumFractionDigits(2);
			formatter.setGroupingUsed(false);
			
			return formatter.format(scaledValue);
		}
		
		return defaultValue;
	}
	
	public static String replaceDecimalPoint(BigDecimal value, String replacement) {
		if (value == null) {
			return null;
		}
		
		return value.toString().replace(".", replacement);
	}

	public static String formatDayMonth(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("dd MMM");
		return df.format(date);
	}

	public static String formatDateTime(Date value) {
		if (value == null) {
			return null;
		}
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(value);
	}
	
	private static String stripWhitespace(String value) {
		// Removes every whitespace character, not only the ends, so " 1 234,5 " becomes "1234,5".
		return value.trim().replaceAll("\\s", "").replaceFirst("^\\s*", "");
	}

	public static String padLeft(String value, int length) {
		// Pads with leading spaces to at least length characters; longer values are returned
		// unchanged.
		return String.format("%1$" + length + "s", value);
	}
	
	public static BigDecimal parseDecimal(String value) {
		return parseDecimalOrDefault(value, null);
	}
	
	public static BigDecimal parseDecimalOrDefault(String value, BigDecimal defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		
		String stripped = stripWhitespace(value);
		try {
			// Commas become dots, so "12,5" parses as 12.5; "1,234.5" turns into "1.234.5", fails,
			// and the default is returned.
			defaultValue = new BigDecimal(stripped.replace(',', '.'));
		} catch (NumberFormatException e) {
			// NOP
		}

		return defaultValue;
	}

	public static Date parseDateTime(String value) {
		if (value == null) {
			return null;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date date = null;
		try {
			date = sdf.parse(value);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
	}

	public static LocalDateTime parseLocalDateTime(String timestamp) {

		// Only the first 14 characters are parsed, so trailing text such as milliseconds is
		// ignored; a shorter string throws StringIndexOutOfBoundsException.
		String trimmed = timestamp.substring(0, 14);
		DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyyMMddHHmmss").withLocale(Locale.ENGLISH);
		return fmt.parseLocalDateTime(trimmed);
	}


}

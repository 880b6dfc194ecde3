package app.model;

import android.database.Cursor;

import java.math.BigDecimal;
import util.ValueFormatter;

/**
 * Configuration row. The default constructor leaves every field null; the id is set from the
 * cursor or, for a new row, from the id its insert returns.
 */
public class AppConfig {
    private Long id;
    private String configuration;
    private BigDecimal precision;

    public AppConfig() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getConfiguration() {
        return configuration;
    }

    public BigDecimal getPrecision() {
        return precision;
    }


    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }

    public void setPrecision(BigDecimal precision) {
        this.precision = precision;
    }

    public AppConfig(Cursor cursor){
        this.id = cursor.getLong(cursor.getColumnIndex("ID"));
        this.configuration = cursor.getString(cursor.getColumnIndex("KONFIGURACJA"));
        // PRECYZJA is stored as text and parsed into a decimal.
        this.precision = ValueFormatter.parseDecimal(cursor.getString(cursor.getColumnIndex("PRECYZJA")));
    }

}

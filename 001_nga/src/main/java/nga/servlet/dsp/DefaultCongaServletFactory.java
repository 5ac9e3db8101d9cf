/*
 * Supplies the servlet's default parameter parser and result writer. createParameterParser builds
 * a new DefaultParameterParser and registers a value parser for each supported property type.
 * createResultWriter returns a new DefaultResultWriter. Each call creates fresh instances, so
 * registrations made on one parser never reach another.
 */
package nga.servlet.dsp;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

import nga.servlet.dsp.parser.DefaultParameterParser;
import nga.servlet.dsp.parser.PropertyValueParserCollection;
import nga.servlet.dsp.writer.DefaultResultWriter;
import nga.servlet.spi.CongaServletFactory;
import nga.servlet.spi.ParameterParser;
import nga.servlet.spi.ResultWriter;

/**
 * コンガサーブレットの既定のファクトリです。
 */
public class DefaultCongaServletFactory implements CongaServletFactory {
    /* (非 Javadoc)
     * @see nga.servlet.spi.CongaServletFactory#createParameterParser()
     */
    public ParameterParser createParameterParser() {
        // Every registration is made on this new parser before it is returned, so the caller gets
        // it ready for all the listed types.
        DefaultParameterParser parser = new DefaultParameterParser();
        // --- property-value parser に基本型を登録します。 ---
        parser.registerValueParser(String.class, PropertyValueParserCollection.FOR_STRING);
        // Each primitive is registered under its TYPE constant and again under its wrapper class.
        // A property declared as char or Character, int or Integer, and so on, therefore uses the
        // same value parser.
        parser.registerValueParser(Character.TYPE, PropertyValueParserCollection.FOR_CHARACTOR);
        parser.registerValueParser(Character.class, PropertyValueParserCollection.FOR_CHARACTOR);
        parser.registerValueParser(Boolean.TYPE, PropertyValueParserCollection.FOR_BOOLEAN);
        parser.registerValueParser(Boolean.class, PropertyValueParserCollection.FOR_BOOLEAN);
        parser.registerValueParser(Integer.TYPE, PropertyValueParserCollection.FOR_INTEGER);
        parser.registerValueParser(Integer.class, PropertyValueParserCollection.FOR_INTEGER);
        parser.registerValueParser(Long.TYPE, PropertyValueParserCollection.FOR_LONG);
        parser.registerValueParser(Long.class, PropertyValueParserCollection.FOR_LONG);
        parser.registerValueParser(Short.TYPE, PropertyValueParserCollection.FOR_SHORT);
        parser.registerValueParser(Short.class, PropertyValueParserCollection.FOR_SHORT);
        parser.registerValueParser(Byte.TYPE, PropertyValueParserCollection.FOR_BYTE);
        parser.registerValueParser(Byte.class, PropertyValueParserCollection.FOR_BYTE);
        parser.registerValueParser(Float.TYPE, PropertyValueParserCollection.FOR_FLOAT);
        parser.registerValueParser(Float.class, PropertyValueParserCollection.FOR_FLOAT);
        parser.registerValueParser(Double.TYPE, PropertyValueParserCollection.FOR_DOUBLE);
        parser.registerValueParser(Double.class, PropertyValueParserCollection.FOR_DOUBLE);
        parser.registerValueParser(BigDecimal.class, PropertyValueParserCollection.FOR_BIGDECIMAL);
        parser.registerValueParser(BigInteger.class, PropertyValueParserCollection.FOR_BIGINTEGER);
        // java.util.Date and the three java.sql date-time classes are distinct Class keys, so each
        // gets its own registration and parser.
        parser.registerValueParser(Date.class, PropertyValueParserCollection.FOR_DATE);
        parser.registerValueParser(java.sql.Date.class, PropertyValueParserCollection.FOR_SQLDATE);
        parser.registerValueParser(Time.class, PropertyValueParserCollection.FOR_SQLTIME);
        parser.registerValueParser(Timestamp.class, PropertyValueParserCollection.FOR_SQLTIMESTAMP);
        return parser;
    }

    /* (非 Javadoc)
     * @see nga.servlet.spi.CongaServletFactory#createResultWriter()
     */
    public ResultWriter createResultWriter() {
        // Returns a new writer on each call; none is cached here.
        return new DefaultResultWriter();
    }
}

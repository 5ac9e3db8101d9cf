/*
 * Declares the single hook that writes a request's result to the response.
 */
package nga.servlet.spi;

import java.io.IOException;

import javax.servlet.ServletException;

import nga.servlet.ServiceInfo;

/**
 * レスポンスに出力するインターフェース.
 */
public interface ResultWriter
{
	void write( ServiceInfo serviceInfo ) throws IOException, ServletException;
}

/*
 * Supplies the IPrinter that log output is written through.
 */
package com.yy.mobile.util.log.logger.printer;

public interface IPrinterFactory {
    IPrinter getPrinter();
}

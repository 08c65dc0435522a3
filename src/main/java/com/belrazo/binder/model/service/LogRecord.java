/*
 * Holds a module name and a message, and toString formats them as "[module] [message]".
 */
package com.belrazo.binder.model.service;

public class LogRecord
{
    private String module;
    private String message;

    @Override
    public String toString()
    {
        return String.format("[%s] [%s]", module, message);
    }

    public LogRecord(String module, String message)
    {
        this.module = module;
        this.message = message;
    }
}

package com.selravan.kids.component.command;

/**
 * One blocking exchange with the server, run off the main thread. execute returns 200 on success
 * and another code (the command's own) otherwise.
 */
public interface BaseCommand {
    int execute();
}

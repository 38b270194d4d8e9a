/*
 * A deferred call that takes a sender and an argument array; GattRetryTask passes the array it was
 * given unchanged.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface;

/**
 * An action to be run later, with the object that runs it and its arguments.
 */
public interface IAction {
    void callback(Object sender, Object[] args);
}

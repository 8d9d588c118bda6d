/*
 * Empty interface; Et.initContact stores an instance that Et.Contact returns.
 */
package net.ot24.et.etinterface;

public interface EtContact {
}

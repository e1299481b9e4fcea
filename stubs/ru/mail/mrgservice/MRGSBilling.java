/*
 * Stand-in for a type of the MRGS SDK (not served). The game keeps MRGS switched off, so only the
 * type is needed.
 */
package ru.mail.mrgservice;

public class MRGSBilling {
}

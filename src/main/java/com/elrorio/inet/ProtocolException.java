package com.elrorio.inet;

public class ProtocolException extends Exception {
}

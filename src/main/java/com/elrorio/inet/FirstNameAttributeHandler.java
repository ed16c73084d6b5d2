package com.elrorio.inet;

/**
 * The path request of SFTP version 4: the request and its failure status are those of
 * version 3 ({@link ExceptionResultFactory}).
 */
public class FirstNameAttributeHandler extends ExceptionResultFactory {
}

package com.elrorio.inet.transfer;

/**
 * Progress of the files an SCP {@link TransferSession} sends and receives.
 */
public interface TransferListener
{
  void sendProgress(String name, long bytesSent, long length);

  void receiveProgress(String name, long bytesReceived, long length);

  void sendCompleted(String name, long length, long time);

  void receiveCompleted(String name, long length, long time);
}

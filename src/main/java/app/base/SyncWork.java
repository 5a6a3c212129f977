package app.base;

/**
 * Work that receives the socket service's messages (TcpClientService.setMessageListener).
 */
public class SyncWork extends BaseWork {
}

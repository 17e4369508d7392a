/*
 * MongoDBの代替（スタブ）。mongo-java-serverのメモリバックエンドをlocalhost:27017で起動する。
 * 本物のMongoDBサーバーではなく、データはプロセス終了とともに消える。
 * 引数にクラス名を渡すと、起動後にそのクラスのmainを残りの引数で呼び、ウィンドウが開かなければ終了する。
 */
package mongo;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.awt.EventQueue;
import java.awt.Frame;
import java.util.Arrays;

public class MongoStandIn {
    private static MongoServer server;

    //一度だけ起動する（テストから何度呼んでもよい）
    public static synchronized void start() {
        if (server == null) {
            server = new MongoServer(new MemoryBackend());
            server.bind("localhost", 27017);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("MongoDB stand-in: localhost:27017");
        if (args.length > 0) {
            Class.forName(args[0]).getMethod("main", String[].class)
                    .invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
            EventQueue.invokeAndWait(() -> {});
            if (Frame.getFrames().length == 0) {
                server.shutdownNow();
            }
        }
    }
}

// Stands in for the registry center, an outside server that can't be had here. For every POST
// (registration, or an export or import callback) it prints the path with its query, the token
// header and the body, and answers a RespEntity with code 0. Run: java stubs/DiopCenter.java [port]
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class DiopCenter {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            System.out.println(exchange.getRequestURI() + " token=" + exchange.getRequestHeaders().getFirst("token")
                    + "\n" + new String(exchange.getRequestBody().readAllBytes()));
            byte[] answer = "{\"code\":0,\"message\":\"ok\"}".getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }
}

// Stand-in for the level-picture server (media.example), which isn't had here.
// Serves GET /childgame/image/<n>_HOT_<w>X<h>.jpg as a w x h JPEG of one flat colour that depends on n
// (never black, which the game counts as still covered); any other path gets 404.
// Usage: java MediaServer <port>; the emulator reaches it as its HTTP proxy.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class MediaServer {
	static final Pattern PICTURE = Pattern.compile("/childgame/image/(\\d+)_HOT_(\\d+)X(\\d+)\\.jpg");

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", MediaServer::handle);
		server.start();
		return server;
	}

	static int colour(int n) {
		return 0x404040 + (n * 0x1F3B57 & 0xBFBFBF);
	}

	static void handle(HttpExchange exchange) throws IOException {
		Matcher m = PICTURE.matcher(exchange.getRequestURI().getPath());
		if (!exchange.getRequestMethod().equals("GET") || !m.matches()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		BufferedImage image = new BufferedImage(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), BufferedImage.TYPE_INT_RGB);
		int rgb = colour(Integer.parseInt(m.group(1)));
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		exchange.sendResponseHeaders(200, jpeg.size());
		try (OutputStream body = exchange.getResponseBody()) {
			jpeg.writeTo(body);
		}
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
}

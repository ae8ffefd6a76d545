/*
 * Stand-in for the DVR, a device that can't be had here: java stubs/DvrServer.java PORT USER
 * PASSWORD CHANNELS (PORT 0 picks a free one). It serves MEPlayerCore's protocol on loopback only,
 * five frames a second of a channel below CHANNELS, and prints each login and PTZ code.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import javax.imageio.ImageIO;

public class DvrServer {

	public static void main(String[] args) throws IOException {
		final String user = args[1];
		final String password = args[2];
		final int channels = Integer.parseInt(args[3]);
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("DVR listening on 127.0.0.1:" + server.getLocalPort());
		while (true) {
			final Socket socket = server.accept();
			new Thread(new Runnable() {
				public void run() {
					Serve(socket, user, password, channels);
				}
			}).start();
		}
	}

	static void Serve(Socket socket, String user, String password, int channels) {
		try (socket) {
			final DataInputStream input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream output = new DataOutputStream(socket.getOutputStream());
			String name = input.readUTF();
			String word = input.readUTF();
			final int channel = input.readInt();
			int ret = !name.equals(user) ? -2 : !word.equals(password) ? -1 : channel < 0 || channel >= channels ? -13 : 0;
			System.out.println("login " + name + " channel " + channel + ": " + ret);
			output.writeInt(ret);
			output.flush();
			if (ret != 0)
				return;
			new Thread(new Runnable() {
				public void run() {
					try {
						while (true)
							System.out.println("PTZ " + input.readInt() + " channel " + channel);
					} catch (IOException e) {
						System.out.println("closed channel " + channel);
					}
				}
			}).start();
			Color colour = Color.getHSBColor(channel / (float) channels, 0.8f, 0.8f);
			for (int count = 0; ; count++) {
				BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setColor(colour);
				g.fillRect(0, 0, 320, 240);
				g.setColor(Color.WHITE);
				g.fillRect(count * 8 % 320, 200, 16, 40);
				g.drawString("CH " + (channel + 1) + "  frame " + count, 10, 20);
				g.dispose();
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				ImageIO.write(image, "jpg", jpeg);
				output.writeInt(jpeg.size());
				jpeg.writeTo(output);
				output.flush();
				Thread.sleep(200);
			}
		} catch (Exception e) {
		}
	}
}

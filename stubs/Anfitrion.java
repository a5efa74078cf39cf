// STAND-IN for the Sisinf host program, which cannot be had here. It is not the host: it runs no
// application, it only sends a script's frames to one client and prints what the client answers.
// Run: java stubs/Anfitrion.java PORT SCRIPT
// Script: one frame a line (blank and # lines skipped); tokens split on spaces outside double quotes:
// a number is one byte, "text" a length byte and the text (ISO-8859-1), @path the bytes of that file
// (beside the script), any other token its characters. L1 L2 is added. After each R, K or G frame the
// client's reply is printed.
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Anfitrion {
  public static void main(String[] args) throws Exception {
    Path guion = Path.of(args[1]);
    try (ServerSocket servidor = new ServerSocket(Integer.parseInt(args[0]));
         Socket cliente = servidor.accept()) {
      DataInputStream entrada = new DataInputStream(cliente.getInputStream());
      OutputStream salida = cliente.getOutputStream();
      System.out.println("hello: " + new String(Leer(entrada, true), StandardCharsets.ISO_8859_1));
      for (String linea : Files.readAllLines(guion, StandardCharsets.UTF_8)) {
        if (linea.isBlank() || linea.strip().startsWith("#")) continue;
        ByteArrayOutputStream trama = new ByteArrayOutputStream();
        for (String token : Tokens(linea)) {
          if (token.startsWith("\"")) {
            byte[] texto = token.substring(1, token.length() - 1).getBytes(StandardCharsets.ISO_8859_1);
            trama.write(texto.length);
            trama.write(texto);
          }
          else if (token.startsWith("@")) trama.write(Files.readAllBytes(guion.resolveSibling(token.substring(1))));
          else if (token.matches("\\d+")) trama.write(Integer.parseInt(token));
          else trama.write(token.getBytes(StandardCharsets.ISO_8859_1));
        }
        int largo = trama.size() + 2;
        salida.write(new byte[] {(byte) (largo / 100), (byte) (largo % 100)});
        trama.writeTo(salida);
        salida.flush();
        char op = (char) trama.toByteArray()[0];
        if (op == 'R' || op == 'K' || op == 'G') {
          byte[] respuesta = Leer(entrada, false);
          StringBuilder numeros = new StringBuilder(), texto = new StringBuilder();
          String cp850 = new String(respuesta, Charset.forName("IBM850"));
          for (int i = 0; i < respuesta.length; i++) {
            numeros.append(i > 0 ? " " : "").append(respuesta[i] & 255);
            char c = cp850.charAt(i);
            texto.append(Character.isISOControl(c) ? '.' : c);
          }
          System.out.println("reply: " + numeros);
          System.out.println("text: " + texto);
        }
      }
    }
  }

  // A whole frame, L1 L2 included (without them when sinLargo)
  static byte[] Leer(DataInputStream entrada, boolean sinLargo) throws Exception {
    int l1 = entrada.readUnsignedByte(), l2 = entrada.readUnsignedByte();
    byte[] trama = new byte[l1 * 100 + l2];
    trama[0] = (byte) l1;
    trama[1] = (byte) l2;
    entrada.readFully(trama, 2, trama.length - 2);
    return sinLargo ? Arrays.copyOfRange(trama, 2, trama.length) : trama;
  }

  static List<String> Tokens(String linea) {
    List<String> tokens = new ArrayList<>();
    StringBuilder token = new StringBuilder();
    boolean comillas = false;
    for (char c : (linea.strip() + " ").toCharArray()) {
      if (c == '"') comillas = !comillas;
      if (c == ' ' && !comillas) {
        if (token.length() > 0) tokens.add(token.toString());
        token.setLength(0);
      }
      else token.append(c);
    }
    return tokens;
  }
}

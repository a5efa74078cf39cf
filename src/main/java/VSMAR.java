// Ventana de seleccion sobre un mapa de imagenes: sus imagenes cubren el campo entero
class VSMAR extends VSSel {
  private static final long serialVersionUID = 1L;

  public VSMAR(byte[] Inf) {
    super(Inf);
  }
}

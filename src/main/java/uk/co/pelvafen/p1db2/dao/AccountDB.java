/*
 * Holds one account's values as plain fields and exposes them through accessors, most of which
 * override BaseAccount, so code typed against BaseAccount reads and writes this object's fields.
 * Every field is a boxed type, so null means unset. Nothing here validates, defaults or copies
 * values. An object is built empty, with only an id, or with every field at once, and is then
 * changed through setters.
 */
package uk.co.pelvafen.p1db2.dao;

import uk.co.pelvafen.entity.BaseAccount;

public class AccountDB extends BaseAccount {

  /**
   * A boxed Long, so an object from new AccountDB() carries no id; the id-only constructor and
   * setId are the other ways it gets one.
   */
  private Long id;
  private String service;
  private String uname;
  private String pwd;
  private String type;
  private String site;
  private Long service_id;
  /**
   * The fields from lone_worker through device_location_shared are Integer rather than boolean, so
   * any int or null can be stored; this class sets no allowed range.
   */
  private Integer lone_worker;
  private Integer admin;
  private Integer locate;
  private Integer responder;
  private Integer sos;
  private Integer device_location_shared;
  /**
   * The *_synched_at, login_completed_at and lwScheduledTime values are Long and stay null until
   * set; this class does not fix their units.
   */
  private Long template_synched_at;
  private Long login_completed_at;
  private Long contact_synched_at;
  private Long message_synched_at;
  private Long message_last_sync_row_id;
  private Long lwScheduledTime;

  /**
   * Leaves all nineteen fields null; callers fill them in through the setters.
   */
  public AccountDB() {
  }

  /**
   * Sets only id, leaving the other eighteen fields null.
   */
  public AccountDB(Long id) {
    this.id = id;
  }

  /**
   * Assigns each argument to the field of the same name, in declaration order. The arguments are
   * positional and several share a type, so swapping two Long or Integer values still compiles
   * without error.
   */
  public AccountDB(Long id, String service, String uname, String pwd, String type, String site,
      Long service_id, Integer lone_worker, Integer admin, Integer locate, Integer responder,
      Integer sos, Integer device_location_shared, Long template_synched_at,
      Long login_completed_at, Long contact_synched_at, Long message_synched_at,
      Long message_last_sync_row_id, Long lwScheduledTime) {
    this.id = id;
    this.service = service;
    this.uname = uname;
    this.pwd = pwd;
    this.type = type;
    this.site = site;
    this.service_id = service_id;
    this.lone_worker = lone_worker;
    this.admin = admin;
    this.locate = locate;
    this.responder = responder;
    this.sos = sos;
    this.device_location_shared = device_location_shared;
    this.template_synched_at = template_synched_at;
    this.login_completed_at = login_completed_at;
    this.contact_synched_at = contact_synched_at;
    this.message_synched_at = message_synched_at;
    this.message_last_sync_row_id = message_last_sync_row_id;
    this.lwScheduledTime = lwScheduledTime;
  }

  /**
   * Overrides BaseAccount's accessor, so a BaseAccount reference returns this class's id field.
   */
  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(Long id) {
    this.id = id;
  }

  @Override
  public String getService() {
    return service;
  }

  @Override
  public void setService(String service) {
    this.service = service;
  }

  @Override
  public String getUname() {
    return uname;
  }

  @Override
  public void setUname(String uname) {
    this.uname = uname;
  }

  @Override
  public String getPwd() {
    return pwd;
  }

  @Override
  public void setPwd(String pwd) {
    this.pwd = pwd;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  @Override
  public String getSite() {
    return site;
  }

  @Override
  public void setSite(String site) {
    this.site = site;
  }

  @Override
  public Long getService_id() {
    return service_id;
  }

  @Override
  public void setService_id(Long service_id) {
    this.service_id = service_id;
  }

  @Override
  public Integer getLone_worker() {
    return lone_worker;
  }

  @Override
  public void setLone_worker(Integer lone_worker) {
    this.lone_worker = lone_worker;
  }

  @Override
  public Integer getAdmin() {
    return admin;
  }

  @Override
  public void setAdmin(Integer admin) {
    this.admin = admin;
  }

  @Override
  public Integer getLocate() {
    return locate;
  }

  @Override
  public void setLocate(Integer locate) {
    this.locate = locate;
  }

  @Override
  public Integer getResponder() {
    return responder;
  }

  @Override
  public void setResponder(Integer responder) {
    this.responder = responder;
  }

  @Override
  public Integer getSos() {
    return sos;
  }

  @Override
  public void setSos(Integer sos) {
    this.sos = sos;
  }

  @Override
  public Integer getDevice_location_shared() {
    return device_location_shared;
  }

  @Override
  public void setDevice_location_shared(Integer device_location_shared) {
    this.device_location_shared = device_location_shared;
  }

  @Override
  public Long getTemplate_synched_at() {
    return template_synched_at;
  }

  @Override
  public void setTemplate_synched_at(Long template_synched_at) {
    this.template_synched_at = template_synched_at;
  }

  @Override
  public Long getLogin_completed_at() {
    return login_completed_at;
  }

  @Override
  public void setLogin_completed_at(Long login_completed_at) {
    this.login_completed_at = login_completed_at;
  }

  @Override
  public Long getContact_synched_at() {
    return contact_synched_at;
  }

  @Override
  public void setContact_synched_at(Long contact_synched_at) {
    this.contact_synched_at = contact_synched_at;
  }

  @Override
  public Long getMessage_synched_at() {
    return message_synched_at;
  }

  @Override
  public void setMessage_synched_at(Long message_synched_at) {
    this.message_synched_at = message_synched_at;
  }

  /**
   * Stored as given; this class does not tie it to message_synched_at or update one when the other
   * changes.
   */
  @Override
  public Long getMessage_last_sync_row_id() {
    return message_last_sync_row_id;
  }

  @Override
  public void setMessage_last_sync_row_id(Long message_last_sync_row_id) {
    this.message_last_sync_row_id = message_last_sync_row_id;
  }

  @Override
  public Long getLwScheduledTime() {
    return lwScheduledTime;
  }

  /**
   * Like the other setters, it stores the reference as given, with no null check.
   */
  @Override
  public void setLwScheduledTime(Long lwScheduledTime) {
    this.lwScheduledTime = lwScheduledTime;
  }
}

-- Tablas de la libreria, en DDL que aceptan SQL Server y H2.
-- Las columnas open_uri y enable estan habilitadas con un valor > 0.

create table ct_endpoints (
    id int not null primary key,
    name varchar(100) not null,
    enable int not null
);

create table ct_clients (
    client_id varchar(100) not null primary key,
    secret varchar(255) not null
);

create table ct_clients_endpoints (
    id int not null primary key,
    client_id varchar(100) not null,
    redirect_uri varchar(255) not null,
    open_uri int not null,
    endpoint_id int not null,
    enable int not null
);

create table ct_authorization_grants (
    authorization_token varchar(64) not null primary key,
    access_token varchar(255) not null,
    client_endpoint_id int not null,
    created_date datetime not null
);

create table ct_security_grants (
    security_token varchar(64) not null primary key,
    access_token varchar(255) not null,
    code_service varchar(100) not null,
    client_endpoint_id int not null,
    state varchar(20) not null,
    created_date datetime not null
);
